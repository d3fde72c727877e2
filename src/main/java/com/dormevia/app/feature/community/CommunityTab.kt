/*
 * Defines the three community tabs; CommunityUiState starts on LEADERBOARD, the first.
 */
package com.dormevia.app.feature.community

enum class CommunityTab { LEADERBOARD, LIVE, COMPETITION }
