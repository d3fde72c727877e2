/*
 * Turns a per-item content-type function into an index lookup: index 2 yields
 * contentType(items[2]).
 */
package com.dormevia.app.feature.wallet

class ItemsContentTypeAt(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? =
        contentType(items[index])
}
