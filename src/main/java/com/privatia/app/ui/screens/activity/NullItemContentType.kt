package com.privatia.app.ui.screens.activity

// Default content type for list items: none.
object NullItemContentType : (Any?) -> Any? {
    /**
     * Returns null for every item, so all items share one content type and can reuse each other's
     * compositions.
     */
    override fun invoke(item: Any?): Any? = null
}
