/*
 * Three profile tabs, in declared order: account, badges, wallets.
 */
package com.dormevia.app.feature.account

enum class ProfileTab { ACCOUNT, BADGES, WALLETS }
