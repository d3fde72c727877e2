/*
 * Adapts the view model's setSearchQuery to a plain (String) -> Unit, passing each value through
 * unchanged.
 */
package com.dormevia.app.feature.explore

internal class SetSearchQueryFunction(
    private val viewModel: ExploreViewModel
) : (String) -> Unit {
    override fun invoke(value: String) {
        viewModel.setSearchQuery(value)
    }
}
