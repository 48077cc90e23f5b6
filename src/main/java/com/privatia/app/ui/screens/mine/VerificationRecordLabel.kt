/*
 * Builds a display label for a verification record. It maps the type code and the status code to
 * fixed texts and joins them with a separator.
 */
package com.privatia.app.ui.screens.mine

import com.privatia.app.data.model.VerificationRecordDto

internal object VerificationRecordLabel : (VerificationRecordDto) -> CharSequence {
    override fun invoke(item: VerificationRecordDto): CharSequence {
        // An unknown type code is shown as the raw type string.
        val typeName = when (item.type) {
            "REAL_PERSON" -> "\u771f\u4eba\u8ba4\u8bc1"
            "REAL_NAME" -> "\u5b9e\u540d\u8ba4\u8bc1"
            "WORK" -> "\u5de5\u4f5c\u8ba4\u8bc1"
            else -> item.type
        }
        // APPROVED and MOCK_APPROVED get the same label. Any other unrecognized status, including
        // an unexpected code, gets the default label.
        val statusName = when (item.status) {
            "APPROVED", "MOCK_APPROVED" -> "\u5df2\u901a\u8fc7"
            "PENDING" -> "\u5ba1\u6838\u4e2d"
            "REJECTED" -> "\u672a\u901a\u8fc7"
            else -> "\u672a\u5f00\u59cb"
        }
        return "$typeName\uFF1A$statusName"
    }
}
