/*
 * Builds AgentSubscriptionViewModel instances from two providers, one for the builder API and one
 * for the ticker payment. get() resolves both in that order and passes them through newInstance to
 * the view model constructor. Each call produces a new view model, while the dependencies follow
 * their own bindings.
 */
package com.dormevia.app.feature.agentbuilder;

import com.dormevia.app.core.network.AgentBuilderApi;
import com.dormevia.app.core.wallet.AgentTickerPayment;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AgentSubscriptionViewModel_Factory implements Factory<AgentSubscriptionViewModel> {
  private final Provider<AgentBuilderApi> builderApiProvider;

  private final Provider<AgentTickerPayment> tickerPaymentProvider;

  public AgentSubscriptionViewModel_Factory(Provider<AgentBuilderApi> builderApiProvider,
      Provider<AgentTickerPayment> tickerPaymentProvider) {
    this.builderApiProvider = builderApiProvider;
    this.tickerPaymentProvider = tickerPaymentProvider;
  }

  @Override
  public AgentSubscriptionViewModel get() {
    // builderApi is resolved before tickerPayment, which matches the parameter order of
    // newInstance.
    return newInstance(builderApiProvider.get(), tickerPaymentProvider.get());
  }

  public static AgentSubscriptionViewModel_Factory create(
      Provider<AgentBuilderApi> builderApiProvider,
      Provider<AgentTickerPayment> tickerPaymentProvider) {
    return new AgentSubscriptionViewModel_Factory(builderApiProvider, tickerPaymentProvider);
  }

  /**
   * Builds the view model straight from already resolved dependencies without touching any
   * provider.
   */
  public static AgentSubscriptionViewModel newInstance(AgentBuilderApi builderApi,
      AgentTickerPayment tickerPayment) {
    return new AgentSubscriptionViewModel(builderApi, tickerPayment);
  }
}
