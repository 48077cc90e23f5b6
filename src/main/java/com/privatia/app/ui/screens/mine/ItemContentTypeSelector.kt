/*
 * Maps a list index to the content type of that element.
 */
package com.privatia.app.ui.screens.mine

internal class ItemContentTypeSelector(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>,
) : (Int) -> Any? {
    override fun invoke(index: Int) = contentType(items[index])
}
