/*
 * Builds NodeViewModel objects for Dagger from seven dependencies: a node repository, three node
 * and points APIs, a swap service, a transaction service and a wallet API. The constructor and the
 * static create() store one provider per dependency without calling any of them. Each get() then
 * draws one value from every provider and passes all seven to newInstance, which calls the
 * NodeViewModel constructor.
 */
package com.dormevia.app.ui.screens.node;

import com.dormevia.app.core.network.ConsumerPointsApi;
import com.dormevia.app.core.network.NodeCommunityApi;
import com.dormevia.app.core.network.NodeOperationsApi;
import com.dormevia.app.core.network.WalletApi;
import com.dormevia.app.core.wallet.EVMWalletTransactionService;
import com.dormevia.app.core.wallet.FinancialSwapService;
import com.dormevia.app.data.repository.NodeRepository;

import dagger.internal.Factory;
import dagger.internal.Provider;

public final class NodeViewModel_Factory implements Factory<NodeViewModel> {
  private final Provider<NodeRepository> nodeRepositoryProvider;

  private final Provider<NodeCommunityApi> communityApiProvider;

  private final Provider<NodeOperationsApi> nodeOperationsApiProvider;

  private final Provider<ConsumerPointsApi> consumerPointsApiProvider;

  private final Provider<FinancialSwapService> swapServiceProvider;

  private final Provider<EVMWalletTransactionService> txServiceProvider;

  private final Provider<WalletApi> walletApiProvider;

  /**
   * Only stores the seven providers; no dependency is resolved here, so building the factory
   * cannot fail on a missing or failing dependency.
   */
  public NodeViewModel_Factory(Provider<NodeRepository> nodeRepositoryProvider,
      Provider<NodeCommunityApi> communityApiProvider,
      Provider<NodeOperationsApi> nodeOperationsApiProvider,
      Provider<ConsumerPointsApi> consumerPointsApiProvider,
      Provider<FinancialSwapService> swapServiceProvider,
      Provider<EVMWalletTransactionService> txServiceProvider,
      Provider<WalletApi> walletApiProvider) {
    this.nodeRepositoryProvider = nodeRepositoryProvider;
    this.communityApiProvider = communityApiProvider;
    this.nodeOperationsApiProvider = nodeOperationsApiProvider;
    this.consumerPointsApiProvider = consumerPointsApiProvider;
    this.swapServiceProvider = swapServiceProvider;
    this.txServiceProvider = txServiceProvider;
    this.walletApiProvider = walletApiProvider;
  }

  @Override
  public NodeViewModel get() {
    // Calls the providers left to right in constructor-parameter order, one call each per get();
    // if any provider throws, the later ones are not called and no view model is built.
    return newInstance(nodeRepositoryProvider.get(), communityApiProvider.get(), nodeOperationsApiProvider.get(), consumerPointsApiProvider.get(), swapServiceProvider.get(), txServiceProvider.get(), walletApiProvider.get());
  }

  /**
   * Static equivalent of the constructor, taking the providers in the same order and returning a
   * new factory on each call.
   */
  public static NodeViewModel_Factory create(Provider<NodeRepository> nodeRepositoryProvider,
      Provider<NodeCommunityApi> communityApiProvider,
      Provider<NodeOperationsApi> nodeOperationsApiProvider,
      Provider<ConsumerPointsApi> consumerPointsApiProvider,
      Provider<FinancialSwapService> swapServiceProvider,
      Provider<EVMWalletTransactionService> txServiceProvider,
      Provider<WalletApi> walletApiProvider) {
    return new NodeViewModel_Factory(nodeRepositoryProvider, communityApiProvider, nodeOperationsApiProvider, consumerPointsApiProvider, swapServiceProvider, txServiceProvider, walletApiProvider);
  }

  /**
   * The seven parameter types all differ, so passing arguments in the wrong order to this method
   * or to the NodeViewModel constructor fails to compile rather than mixing dependencies up.
   */
  public static NodeViewModel newInstance(NodeRepository nodeRepository,
      NodeCommunityApi communityApi, NodeOperationsApi nodeOperationsApi,
      ConsumerPointsApi consumerPointsApi, FinancialSwapService swapService,
      EVMWalletTransactionService txService, WalletApi walletApi) {
    return new NodeViewModel(nodeRepository, communityApi, nodeOperationsApi, consumerPointsApi, swapService, txService, walletApi);
  }
}
