package com.dormevia.app.feature.wallet

// Default item mapping for lazy lists: every item maps to null.
object ItemsDefaultKey : (Any?) -> Any? {
    /**
     * The argument is ignored, so every input, null included, gives null.
     */
    override fun invoke(it: Any?) = null
}
