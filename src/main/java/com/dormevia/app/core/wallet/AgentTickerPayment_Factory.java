/*
 * Builds AgentTickerPayment around an EVMWalletTransactionService from its provider. get resolves
 * the provider and calls newInstance, so every get creates a new payment object; create only wraps
 * the provider.
 */
package com.dormevia.app.core.wallet;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class AgentTickerPayment_Factory implements Factory<AgentTickerPayment> {
  private final Provider<EVMWalletTransactionService> txProvider;

  public AgentTickerPayment_Factory(Provider<EVMWalletTransactionService> txProvider) {
    this.txProvider = txProvider;
  }

  @Override
  public AgentTickerPayment get() {
    return newInstance(txProvider.get());
  }

  public static AgentTickerPayment_Factory create(Provider<EVMWalletTransactionService> txProvider) {
    return new AgentTickerPayment_Factory(txProvider);
  }

  public static AgentTickerPayment newInstance(EVMWalletTransactionService tx) {
    return new AgentTickerPayment(tx);
  }
}
