package com.dormevia.app.core.wallet

enum class TradeType {
    BUY,
    SELL
}
