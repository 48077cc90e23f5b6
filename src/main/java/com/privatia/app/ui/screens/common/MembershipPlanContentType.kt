/*
 * A function object that ignores its argument and always returns null.
 */
package com.privatia.app.ui.screens.common

object MembershipPlanContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
