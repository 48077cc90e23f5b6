/*
 * Maps a missing profile field to its label, which fits the transform parameter of joinToString.
 */
package com.privatia.app.ui.screens.mine

import com.privatia.app.data.model.MissingProfileField

private object MissingFieldLabel : (MissingProfileField) -> CharSequence {
    override fun invoke(field: MissingProfileField): CharSequence = field.label
}
