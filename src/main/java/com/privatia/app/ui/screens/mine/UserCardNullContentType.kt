/*
 * Content-type function that returns null for every input, whatever it receives.
 */
package com.privatia.app.ui.screens.mine

private object UserCardNullContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? {
        return null
    }
}
