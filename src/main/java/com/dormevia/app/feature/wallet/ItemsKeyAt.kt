/*
 * Index-based key lookup: invoke(i) returns key(items[i]) and throws on an out-of-range index.
 */
package com.dormevia.app.feature.wallet

class ItemsKeyAt(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        key(items[index])
}
