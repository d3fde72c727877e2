/*
 * Holds one profile badge's display text, image path and earned flag.
 */
package com.dormevia.app.feature.account

data class ProfileBadge(
    val id: String,
    val title: String,
    val subtitle: String,
    val imagePath: String,
    val earned: Boolean,
)
