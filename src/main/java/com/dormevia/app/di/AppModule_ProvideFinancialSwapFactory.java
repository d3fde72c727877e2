package com.dormevia.app.di;

import com.dormevia.app.core.wallet.EVMRPCClient;
import com.dormevia.app.core.wallet.EVMWalletTransactionService;
import com.dormevia.app.core.wallet.FinancialSwapService;

import dagger.internal.Preconditions;

public final class AppModule_ProvideFinancialSwapFactory {
  private AppModule_ProvideFinancialSwapFactory() {
  }

  public static FinancialSwapService provideFinancialSwap(EVMRPCClient rpc, EVMWalletTransactionService tx) {
    // NullPointerException if the module returns null.
    return Preconditions.checkNotNullFromProvides(AppModule.INSTANCE.provideFinancialSwap(rpc, tx));
  }
}
