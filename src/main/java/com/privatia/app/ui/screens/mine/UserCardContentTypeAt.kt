/*
 * Turns a per-item content-type function into an index-based one: it takes the item at index from
 * items and applies contentType to it. An out-of-range index throws.
 */
package com.privatia.app.ui.screens.mine

import com.privatia.app.data.model.UserCardUi

private class UserCardContentTypeAt(
    private val contentType: (UserCardUi) -> Any?,
    private val items: List<UserCardUi>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return contentType(item)
    }
}
