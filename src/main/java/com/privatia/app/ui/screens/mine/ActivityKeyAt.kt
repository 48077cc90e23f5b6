/*
 * Turns a per-item key function into an index-based one by looking the item up in items. An index
 * outside items makes the list lookup throw.
 */
package com.privatia.app.ui.screens.mine

import com.privatia.app.data.model.ActivityItem

private class ActivityKeyAt(
    private val key: (ActivityItem) -> Any?,
    private val items: List<ActivityItem>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        val item = items[index]
        return key(item)
    }
}
