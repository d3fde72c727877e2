/*
 * Builds the app's navigation graph and the screens layered over it, using a navigation controller
 * that can also show destinations as modal bottom sheets. Nothing is drawn until the onboarding
 * flag has loaded. That flag and the access token from AppState then pick the start destination,
 * and a keyed effect keeps the user on login or main as the token changes. Wallet screens opened
 * from login hand the chosen wallet id back through the login entry's saved state. The profile
 * modal and wallet overlays are driven by AppState flags rather than the back stack, and are drawn
 * on top of the graph.
 */
package com.dormevia.app.ui.navigation

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.ModalBottomSheetValue
import androidx.compose.material.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.dormevia.app.core.auth.AuthRepository
import com.dormevia.app.core.config.AppRoute
import com.dormevia.app.core.state.AppState
import com.dormevia.app.core.wallet.AppKitNavigationHolder
import com.dormevia.app.feature.account.ProfileModalScreen
import com.dormevia.app.feature.account.ProfileViewModel
import com.dormevia.app.feature.agentbuilder.CreateAgentScreen
import com.dormevia.app.feature.agentchat.AgentChatScreen
import com.dormevia.app.feature.auth.LoginScreen
import com.dormevia.app.feature.dashboard.ScorePageContainerScreen
import com.dormevia.app.feature.financial.FinancialScreen
import com.dormevia.app.feature.main.MainTabContent
import com.dormevia.app.feature.node.NodeScreen
import com.dormevia.app.feature.notifications.NotificationsScreen
import com.dormevia.app.feature.onboarding.OnboardingScreen
import com.dormevia.app.feature.staking.StakingScreen
import com.dormevia.app.feature.wallet.ImportWalletScreen
import com.dormevia.app.feature.wallet.ManageWalletScreen
import com.dormevia.app.ui.onboarding.OnboardingViewModel
import com.google.accompanist.navigation.material.BottomSheetNavigator
import com.google.accompanist.navigation.material.ExperimentalMaterialNavigationApi
import com.google.accompanist.navigation.material.ModalBottomSheetLayout
import com.valtatix.appkit.ui.appKitGraph
import java.net.URLDecoder
import kotlinx.coroutines.flow.map

/**
 * Both opt-ins are needed because the bottom-sheet navigator and the modal sheet state are
 * experimental APIs.
 */
@OptIn(ExperimentalMaterialNavigationApi::class, ExperimentalMaterialApi::class)
@Composable
fun DormeViaNavHost(
    appState: AppState,
    authRepository: AuthRepository
) {
    // skipHalfExpanded makes sheet destinations open fully or stay hidden, with no half-open stop.
    val modalSheetState = rememberModalBottomSheetState(
        initialValue = ModalBottomSheetValue.Hidden,
        skipHalfExpanded = true
    )
    // The navigator is remembered against the sheet state, so a new sheet state gets a new
    // navigator and the controller below is created with it.
    val bottomSheetNavigator = remember(modalSheetState) { BottomSheetNavigator(modalSheetState) }
    val navController = rememberNavController(bottomSheetNavigator)
    val onboardingVm = hiltViewModel<OnboardingViewModel>()
    val profileViewModel = hiltViewModel<ProfileViewModel>()
    val onboardingFlow = remember(onboardingVm) {
        // Widening to Boolean? lets null mean "not loaded yet", which is kept apart from a stored
        // false.
        onboardingVm.onboardingCompleted.map<Boolean, Boolean?> { it }
    }
    val onboardingDone by onboardingFlow.collectAsState(initial = null)
    val token by appState.accessToken.collectAsState()
    // A null, empty or whitespace-only token all count as logged out.
    val isLoggedIn = !token.isNullOrBlank()
    val context = LocalContext.current
    // Liga o NavController ao AppKitNavigationHolder
    LaunchedEffect(navController) {
        // Keyed on navController, so binding runs once for each controller instance and is not
        // repeated on recomposition.
        AppKitNavigationHolder.bind(navController)
    }
    // Returning here means NavHost is first built only after the flag is known, so its start
    // destination is computed from a real value.
    if (onboardingDone == null) {
        // Enquanto carrega a flag, mostra apenas o fundo
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Color(0xFF050709))
        )
        return
    }
    // For example, completed onboarding with a blank token starts at "login"; any value other than
    // true starts at "onboarding", whatever the token.
    val startDestination = when {
        onboardingDone != true -> "onboarding"
        !isLoggedIn -> "login"
        else -> "main"
    }

    // Reagir a mudanças de autenticação (ex.: login/logout) e navegar adequadamente
    LaunchedEffect(onboardingDone, isLoggedIn) {
        // While onboarding is unfinished its own completion handler navigates, so this effect
        // stays out of the way.
        if (onboardingDone != true) return@LaunchedEffect
        // Before the graph has a current destination there is nothing to redirect from; the effect
        // runs again only when one of its keys changes.
        val current = navController.currentDestination?.route ?: return@LaunchedEffect
        val target = if (isLoggedIn) "main" else "login"
        val walletSetupRoutes = setOf("import_wallet", "manage_wallet")
        // This reduces to: redirect when logged out on any route other than login, onboarding or
        // the wallet setup routes, or when logged in while still on login or onboarding. For
        // example, logging out on "staking" goes to login, logged out on "import_wallet" stays
        // put, and logged in on "financial" stays put.
        val shouldRedirect = !((isLoggedIn || current == "login" || current == "onboarding" || current in walletSetupRoutes) &&
            !(isLoggedIn && (current == "login" || current == "onboarding")))
        if (shouldRedirect && current != target) {
            navController.navigate(target) {
                // Where onboarding is on the back stack, it and everything above it are removed,
                // so back cannot return into the setup flow.
                popUpTo("onboarding") { inclusive = true }
                launchSingleTop = true
            }
        }
    }

    // Remembered per controller so every screen gets the same lambda. The route check avoids
    // stacking a second notifications entry.
    val openNotificationsScreen: () -> Unit = remember(navController) {
        {
            val currentRoute = navController.currentDestination?.route
            if (currentRoute != "notifications") {
                navController.navigate("notifications") {
                    launchSingleTop = true
                }
            }
        }
    }

    val showProfile by appState.showProfile.collectAsState()
    val walletSetupOverlay by appState.walletOverlay.collectAsState()

    // Children draw in order, so the profile modal and then the wallet overlay sit above the
    // navigation graph.
    Box(modifier = Modifier.fillMaxSize()) {
    // The sheet background is transparent with an unspecified scrim, so sheet destinations draw
    // their own surface.
    ModalBottomSheetLayout(
        bottomSheetNavigator = bottomSheetNavigator,
        modifier = Modifier.fillMaxSize(),
        sheetShape = RoundedCornerShape(topStart = 16.dp, topEnd = 16.dp),
        sheetElevation = 0.dp,
        sheetBackgroundColor = Color.Transparent,
        scrimColor = Color.Unspecified
    ) {
        NavHost(
            navController = navController,
            startDestination = startDestination
        ) {
            composable("onboarding") {
                // The next route uses the login state at the moment of completion, and onboarding
                // is popped so back leaves the app instead of reopening it.
                OnboardingScreen(
                    onComplete = {
                        onboardingVm.markOnboardingComplete()
                        val next = if (isLoggedIn) "main" else "login"
                        navController.navigate(next) {
                            popUpTo("onboarding") { inclusive = true }
                        }
                    }
                )
            }
            composable("main") {
                MainTabContent(
                    appState = appState,
                    onFinancial = { navController.navigate("financial") },
                    onNodes = { navController.navigate("nodes") },
                    onStaking = { navController.navigate("staking") },
                    onAirdrop = {
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://airdrop.example/")))
                    },
                    onCreateAgent = { navController.navigate("create_agent") },
                    onLogin = { navController.navigate("login") },
                    onOpenScorePage = { payload ->
                        appState.openScorePage(payload)
                        navController.navigate("score_page")
                    },
                    onNotifications = openNotificationsScreen
                )
            }
            composable("financial") {
                FinancialScreen(
                    appState = appState,
                    onBack = { navController.popBackStack() },
                    onLogin = { navController.navigate("login") },
                    onOpenScorePage = { payload ->
                        appState.openScorePage(payload)
                        navController.navigate("score_page")
                    },
                    onNotifications = openNotificationsScreen
                )
            }
            composable("score_page") {
                ScorePageContainerScreen(
                    appState = appState,
                    onBack = { navController.popBackStack() },
                    onNotifications = openNotificationsScreen
                )
            }
            composable("notifications") {
                NotificationsScreen(
                    appState = appState,
                    onBack = { navController.popBackStack() }
                )
            }
            composable("nodes") {
                NodeScreen(
                    appState = appState,
                    onBack = { navController.popBackStack() },
                    onNavigateToNotifications = openNotificationsScreen
                )
            }
            composable("staking") {
                StakingScreen(
                    appState = appState,
                    onBack = { navController.popBackStack() },
                    onNavigateToLogin = { navController.navigate("login") },
                    onNavigateToNotifications = openNotificationsScreen
                )
            }
            composable("login") { entry ->
                val isRootFlow = !isLoggedIn
                val savedWalletState = entry.savedStateHandle
                // The wallet screens below write this key when a wallet is picked; it is read as a
                // flow so the screen updates after they pop back.
                val selectedLocalWalletId by savedWalletState
                    .getStateFlow<String?>("selected_local_wallet_id", null)
                    .collectAsState()
                LoginScreen(
                    appState = appState,
                    isRootFlow = isRootFlow,
                    onLoginSuccess = {
                        navController.navigate("main") {
                            // Login is removed so back from main does not reopen it.
                            popUpTo("login") { inclusive = true }
                            launchSingleTop = true
                        }
                    },
                    onBack = { navController.popBackStack() },
                    onNavigateToImportWallet = { navController.navigate("import_wallet") },
                    onNavigateToManageWallet = { navController.navigate("manage_wallet") },
                    preSelectedLocalWalletId = selectedLocalWalletId,
                    onPreSelectedLocalWalletConsumed = {
                        savedWalletState["selected_local_wallet_id"] = null
                    }
                )
            }
            composable("import_wallet") {
                // Only true when this screen sits directly above login. For example, login →
                // manage_wallet → import_wallet gives false here.
                val fromLogin = navController.previousBackStackEntry?.destination?.route == "login"
                // getBackStackEntry throws when the route is not on the back stack; runCatching
                // turns that into null.
                val loginEntry = runCatching { navController.getBackStackEntry("login") }.getOrNull()
                ImportWalletScreen(
                    onBack = { navController.popBackStack() },
                    onWalletSelected = if (fromLogin && loginEntry != null) {
                        { walletId ->
                            loginEntry.savedStateHandle["selected_local_wallet_id"] = walletId
                            navController.popBackStack()
                        }
                    } else {
                        // With no login caller, null is passed in place of a selection callback.
                        null
                    }
                )
            }
            composable("manage_wallet") {
                val fromLogin = navController.previousBackStackEntry?.destination?.route == "login"
                ManageWalletScreen(
                    onBack = { navController.popBackStack() },
                    onImportWallet = { navController.navigate("import_wallet") },
                    onWalletSelected = if (fromLogin) {
                        { walletId ->
                            navController.previousBackStackEntry?.savedStateHandle?.set("selected_local_wallet_id", walletId)
                            navController.popBackStack()
                        }
                    } else {
                        null
                    }
                )
            }
            composable("create_agent") {
                CreateAgentScreen(
                    appState = appState,
                    onBack = { navController.popBackStack() },
                    onLogin = { navController.navigate("login") }
                )
            }
            composable(
                route = "agent_chat/{agentId}/{agentName}",
                arguments = listOf(
                    navArgument("agentId") { type = NavType.StringType },
                    navArgument("agentName") { type = NavType.StringType }
                )
            ) { entry ->
                val agentId = entry.arguments?.getString("agentId") ?: ""
                val agentNameEncoded = entry.arguments?.getString("agentName") ?: ""
                // The name is URL-decoded here, so a "+" or a %-escape in the route segment
                // becomes the original character.
                val agentName = URLDecoder.decode(agentNameEncoded, Charsets.UTF_8.name())
                AgentChatScreen(
                    agentId = agentId,
                    agentName = agentName,
                    appState = appState,
                    onClose = { navController.popBackStack() },
                    onOpenAgent = { entry -> navController.navigate(AppRoute.AgentChat.create(entry.agentId, entry.name)) { popUpTo("agent_chat/{agentId}/{agentName}") { inclusive = true } } }
                )
            }
            // The library's destinations join this graph and use the same controller, so they
            // share its back stack and bottom-sheet navigator.
            appKitGraph(navController)
        }
    }
    if (showProfile) {
        // Shown from an AppState flag rather than a route, so closing it means clearing that flag,
        // not popping the back stack.
        ProfileModalScreen(
            appState = appState,
            authRepository = authRepository,
            onClose = { appState.closeProfile() },
            onManageWallet = { appState.navigateFromProfile("manage_wallet") },
            onImportWallet = { appState.navigateFromProfile("import_wallet") },
            viewModel = profileViewModel
        )
    }
    when (walletSetupOverlay) {
        AppState.WalletScreenOverlay.MANAGE -> {
            // The opaque background matches the loading colour and hides the graph underneath.
            // Back goes through appState instead of the controller.
            Box(modifier = Modifier.fillMaxSize().background(Color(0xFF050709))) {
                ManageWalletScreen(
                    onBack = { appState.closeWalletOverlay() },
                    onImportWallet = { appState.navigateFromProfile("import_wallet") }
                )
            }
        }
        // This overlay's ImportWalletScreen gets no selection callback, so picking a wallet here
        // returns nothing to login.
        AppState.WalletScreenOverlay.IMPORT -> {
            Box(modifier = Modifier.fillMaxSize().background(Color(0xFF050709))) {
                ImportWalletScreen(
                    onBack = { appState.closeWalletOverlay() }
                )
            }
        }
        // With no overlay requested, only the layers above are drawn.
        null -> {}
    }
    } // fim do Box raiz
}
