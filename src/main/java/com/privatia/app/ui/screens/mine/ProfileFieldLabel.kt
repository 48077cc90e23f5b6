/*
 * Stateless function object that returns a MissingProfileField's label as a CharSequence.
 */
package com.privatia.app.ui.screens.mine

import com.privatia.app.data.model.MissingProfileField

internal object ProfileFieldLabel : (MissingProfileField) -> CharSequence {
    override fun invoke(field: MissingProfileField): CharSequence = field.label
}
