package com.privatia.app.ui.screens.activity

import com.privatia.app.data.model.ActivityItem

// Key for activity list items: the activity id.
private object ActivityItemIdKey : (ActivityItem) -> Any {
    /**
     * Ids must be unique within one list, because lazy lists throw on duplicate keys.
     */
    override fun invoke(item: ActivityItem): Any = item.id
}
