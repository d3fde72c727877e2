package com.dormevia.app.feature.account

/** Lightweight wallet row for the account screen. */
data class ProfileWalletRow(
  val address: String,
  val label: String,
  val chain: String,
  val assetText: Double = 0.0,
  val isMain: Boolean = false,
)
