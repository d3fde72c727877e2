package com.dormevia.app.feature.account

/** Lightweight wallet row for the account screen. */
data class ProfileWalletRow(
  val address: String,
  val name: String,
  val type: String,
  val totalAssets: Double = 0.0,
  val isMain: Boolean = false,
)
