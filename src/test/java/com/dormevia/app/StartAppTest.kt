/*
 * Launches MainActivity with its onboarding under Robolectric's native graphics against a
 * LocalServer. launch waits for the first onboarding page, draws the decor view into a bitmap
 * saved as a PNG, and prints every text node. onboardingLeadsToLogin pages through onboarding to
 * the Sign In screen. Nothing here resets the DataStore, so the tests wait for the intro pager
 * first.
 */
package com.dormevia.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import com.dormevia.stub.LocalServer
import java.io.File
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start: DormeViaApplication, then MainActivity under Robolectric, against the local stand-in
 * server. `launch` saves target/start.png and prints the texts on screen (README's start command);
 * `onboardingLeadsToLogin` is the start test.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    private val server = LocalServer()

    @Before
    fun startServer() {
        System.setProperty("dormevia.server", server.start())
    }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @After
    fun stopServer() {
        System.clearProperty("dormevia.server")
        server.stop()
    }

    private fun waitForText(text: String) =
        rule.waitUntil(20_000) { rule.onAllNodes(hasText(text), useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty() }

    private fun clickText(text: String) {
        waitForText(text)
        rule.onAllNodes(hasText(text), useUnmergedTree = true)[0].performClick()
        rule.waitForIdle()
    }

    @Test
    fun launch() {
        waitForText("Understand Your Financial Health")
        val view = rule.activity.window.decorView
        // The bitmap matches the decor view's laid-out size; NATIVE graphics mode lets draw
        // produce real pixels.
        val shot = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(shot))
        // The relative path resolves against the test run's working directory, and the target
        // directory must already exist, or opening the stream throws.
        File("target/start.png").outputStream().use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Saved target/start.png (${shot.width}x${shot.height}). Texts on screen:")
        // Reads the unmerged tree and flattens, since each node's Text property holds a list of
        // strings.
        rule.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .flatMap { it.config[SemanticsProperties.Text] }
            .forEach { println("  " + it.text) }
    }

    @Test
    fun onboardingLeadsToLogin() {
        waitForText("Understand Your Financial Health")
        // Two Next taps pass the first two pages, after which the pager offers Get Started.
        clickText("Next")
        clickText("Next")
        clickText("Get Started")
        waitForText(LOGIN_TEXT)
    }

    private companion object {
        const val LOGIN_TEXT = "Sign In"
    }
}
