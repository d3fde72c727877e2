/*
 * Shows an onboarding carousel with three pages: a horizontal pager swipes full-screen mockup
 * images, and a fixed overlay on top shows the current page's eyebrow, title, subtitle, a dot
 * indicator and a primary button. The pager state drives everything else: its currentPage picks
 * the overlay text, the highlighted dot and the button label. The button either animates to the
 * next page or, on the last page, calls onComplete. The two private composables below get plain
 * values from OnboardingScreen and hold no state of their own.
 */
package com.dormevia.app.feature.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.style.TextAlign
import com.dormevia.app.core.crash.TrackCrashlyticsScreen
import com.dormevia.app.ui.components.AppShellBackground
import com.dormevia.app.ui.components.BWImage
import com.dormevia.app.ui.theme.OnboardingTheme
import kotlinx.coroutines.launch

@Composable
fun OnboardingScreen(onComplete: () -> Unit) {
    TrackCrashlyticsScreen(screen = "Onboarding")

    // Built again on each recomposition, but from constant literals, so every build is equal. Its
    // size (3) sets the pager's page count, the number of dots and the last-page check (lastIndex
    // = 2).
    val pages = listOf(
        OnboardingPage(
            eyebrow = "All Your Money In A Single View",
            title = "Understand Your Financial Health",
            subtitle = "One score turns complex financial data into clear signals you can act upon.",
            mockup = "welcome/onboarding_step1"
        ),
        OnboardingPage(
            eyebrow = "Analyzed & Managed by Agents",
            title = "Track Your Financial Success",
            subtitle = "Insights guide your financial progress, while agents manage your money 24/7",
            mockup = "welcome/onboarding_step2"
        ),
        OnboardingPage(
            eyebrow = "Deployed & Diversified by AI",
            title = "Achieve Financial Growth",
            subtitle = "AI invests, deploys and grows your wealth across financial products.",
            mockup = "welcome/onboarding_step3"
        )
    )

    // The page count is passed as a lambda, so the pager reads pages.size when it needs it instead
    // of capturing a fixed number.
    val pagerState = rememberPagerState(pageCount = { pages.size })
    val scope = rememberCoroutineScope()
    // The pager keeps currentPage within 0 until pageCount, so this lookup stays inside the list.
    val currentPage = pages[pagerState.currentPage]

    // Box draws its children in order: the background first, then the pager, then the overlay
    // column on top. The overlay has no gesture handling except the button's clickable, so drags
    // over it still reach the pager.
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
        AppShellBackground()

        // Each pager page draws only its image. The text sits outside the pager, so it does not
        // slide with the image; it swaps when currentPage changes.
        HorizontalPager(
            state = pagerState,
            modifier = Modifier.fillMaxSize()
        ) { pageIndex ->
            BWImage(
                path = pages[pageIndex].mockup,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
        }

        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = currentPage.eyebrow,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(top = OnboardingTheme.topPadding)
                    .padding(horizontal = OnboardingTheme.horizontalPadding),
                style = OnboardingTheme.eyebrowTextStyle.copy(
                    brush = OnboardingTheme.eyebrowGradient,
                    textAlign = TextAlign.Center
                )
            )

            // Takes all the spare height, which pins the eyebrow to the top and pushes the copy
            // block and button to the bottom.
            Spacer(modifier = Modifier.weight(1f))

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = OnboardingTheme.horizontalPadding)
                    .padding(bottom = OnboardingTheme.bottomPadding),
                verticalArrangement = Arrangement.spacedBy(OnboardingTheme.columnGap),
                horizontalAlignment = Alignment.Start
            ) {
                Column(
                    modifier = Modifier.padding(OnboardingTheme.copyBlockPadding),
                    verticalArrangement = Arrangement.spacedBy(OnboardingTheme.columnGap),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = currentPage.title,
                        modifier = Modifier.fillMaxWidth(),
                        style = OnboardingTheme.titleTextStyle.copy(
                            color = OnboardingTheme.titleColor,
                            textAlign = TextAlign.Center
                        )
                    )
                    Text(
                        text = currentPage.subtitle,
                        modifier = Modifier.fillMaxWidth(),
                        style = OnboardingTheme.captionTextStyle.copy(
                            color = OnboardingTheme.captionColor,
                            textAlign = TextAlign.Center
                        )
                    )

                    OnboardingPageIndicator(
                        currentPage = pagerState.currentPage,
                        pageCount = pages.size
                    )
                }

                // Pages 0 and 1 show "Next" and page 2 shows "Get Started". The onClick below uses
                // the same check, so the label always matches the action.
                OnboardingPrimaryButton(
                    title = if (pagerState.currentPage < pages.lastIndex) "Next" else "Get Started",
                    onClick = {
                        if (pagerState.currentPage < pages.lastIndex) {
                            // animateScrollToPage is a suspend function, so it needs a coroutine.
                            // This scope comes from rememberCoroutineScope and is cancelled when
                            // the screen leaves the composition.
                            scope.launch {
                                // The target is read when the tap happens. For example, a tap on
                                // page 1 scrolls to page 2.
                                pagerState.animateScrollToPage(pagerState.currentPage + 1)
                            }
                        } else {
                            // Reached only on the last page. Anything that happens after
                            // onboarding is left to the caller's callback.
                            onComplete()
                        }
                    }
                )
            }
        }
    }
}

@Composable
private fun OnboardingPageIndicator(currentPage: Int, pageCount: Int) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = OnboardingTheme.pageIndicatorVerticalPadding),
        horizontalArrangement = Arrangement.spacedBy(
            OnboardingTheme.pageIndicatorGap,
            Alignment.CenterHorizontally
        ),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Draws one dot per page, indexed from 0 to pageCount - 1. With a pageCount of 0 the row
        // stays empty.
        repeat(pageCount) { tabIndex ->
            val dotModifier = Modifier.size(OnboardingTheme.dotSize)

            // The active dot uses a gradient brush and the others a flat colour. All dots share
            // dotModifier's size, so moving the highlight never changes the row's width.
            if (tabIndex == currentPage) {
                Box(
                    modifier = dotModifier.background(
                        brush = OnboardingTheme.dotActiveGradient,
                        shape = CircleShape
                    )
                )
            } else {
                Box(
                    modifier = dotModifier.background(
                        color = OnboardingTheme.dotInactive,
                        shape = CircleShape
                    )
                )
            }
        }
    }
}

@Composable
private fun OnboardingPrimaryButton(title: String, onClick: () -> Unit) {
    // The order of modifiers matters here. clip comes before background, so the fill takes the
    // rounded shape. clickable comes after clip, so the tap area covers the whole rounded button,
    // padding included. padding comes last, so it only insets the label. heightIn sets a minimum
    // height and still lets taller text grow the button.
    val modifier = Modifier
        .fillMaxWidth()
        .heightIn(min = OnboardingTheme.buttonMinHeight)
        .clip(RoundedCornerShape(OnboardingTheme.buttonCornerRadius))
        .background(OnboardingTheme.buttonBackground)
        .clickable(onClick = onClick)
        .padding(
            horizontal = OnboardingTheme.buttonPaddingHorizontal,
            vertical = OnboardingTheme.buttonPaddingVertical
        )

    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = title,
            style = OnboardingTheme.buttonTextStyle.copy(color = OnboardingTheme.buttonText)
        )
    }
}
