/*
 * Builds AgentChatViewModel instances for Dagger. The six providers are stored once, at
 * construction. Each get call then pulls a value from every provider and passes the values to
 * newInstance, which calls the view model constructor in a fixed argument order. A component wraps
 * its providers through the static create method. Callers that already hold the six dependencies
 * can call newInstance directly and skip the providers.
 */
package com.dormevia.app.feature.agentchat;

import com.dormevia.app.core.analytics.AnalyticsTracker;
import com.dormevia.app.core.network.AgentChatApi;
import com.dormevia.app.core.network.InvestmentApi;
import com.dormevia.app.core.network.TradingAgentFundingApi;
import com.dormevia.app.core.state.AppState;
import com.dormevia.app.core.wallet.TradingAgentOnChainService;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AgentChatViewModel_Factory implements Factory<AgentChatViewModel> {
  private final Provider<AgentChatApi> chatApiProvider;

  private final Provider<InvestmentApi> investmentApiProvider;

  private final Provider<TradingAgentFundingApi> fundingApiProvider;

  private final Provider<TradingAgentOnChainService> onChainProvider;

  private final Provider<AnalyticsTracker> analyticsProvider;

  private final Provider<AppState> appStateProvider;

  public AgentChatViewModel_Factory(Provider<AgentChatApi> chatApiProvider,
      Provider<InvestmentApi> investmentApiProvider, Provider<TradingAgentFundingApi> fundingApiProvider,
      Provider<TradingAgentOnChainService> onChainProvider,
      Provider<AnalyticsTracker> analyticsProvider, Provider<AppState> appStateProvider) {
    this.chatApiProvider = chatApiProvider;
    this.investmentApiProvider = investmentApiProvider;
    this.fundingApiProvider = fundingApiProvider;
    this.onChainProvider = onChainProvider;
    this.analyticsProvider = analyticsProvider;
    this.appStateProvider = appStateProvider;
  }

  @Override
  public AgentChatViewModel get() {
    // Every call asks each provider again, so whether a dependency is shared or fresh depends on
    // how that provider is scoped. The order of these calls must match the newInstance parameter
    // list.
    return newInstance(chatApiProvider.get(), investmentApiProvider.get(), fundingApiProvider.get(), onChainProvider.get(), analyticsProvider.get(), appStateProvider.get());
  }

  public static AgentChatViewModel_Factory create(Provider<AgentChatApi> chatApiProvider,
      Provider<InvestmentApi> investmentApiProvider,
      Provider<TradingAgentFundingApi> fundingApiProvider,
      Provider<TradingAgentOnChainService> onChainProvider,
      Provider<AnalyticsTracker> analyticsProvider, Provider<AppState> appStateProvider) {
    return new AgentChatViewModel_Factory(chatApiProvider, investmentApiProvider, fundingApiProvider, onChainProvider, analyticsProvider, appStateProvider);
  }

  public static AgentChatViewModel newInstance(AgentChatApi chatApi, InvestmentApi investmentApi,
      TradingAgentFundingApi fundingApi, TradingAgentOnChainService onChainService,
      AnalyticsTracker analyticsTracker, AppState appState) {
    // This is a plain constructor call with no provider involved, so the caller decides where each
    // argument comes from.
    return new AgentChatViewModel(chatApi, investmentApi, fundingApi, onChainService, analyticsTracker, appState);
  }
}
