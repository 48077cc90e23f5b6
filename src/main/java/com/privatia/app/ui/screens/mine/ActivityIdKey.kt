/*
 * Maps an activity item to its id, for use as a list item key.
 */
package com.privatia.app.ui.screens.mine

import com.privatia.app.data.model.ActivityItem

private object ActivityIdKey : (ActivityItem) -> Any? {
    override fun invoke(item: ActivityItem): Any? {
        return item.id
    }
}
