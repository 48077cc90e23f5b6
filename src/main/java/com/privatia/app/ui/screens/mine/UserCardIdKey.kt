/*
 * Maps a user card to its id, for use as a list item key.
 */
package com.privatia.app.ui.screens.mine

import com.privatia.app.data.model.UserCardUi

private object UserCardIdKey : (UserCardUi) -> Any? {
    override fun invoke(item: UserCardUi): Any? {
        return item.id
    }
}
