/*
 * Serializable registration result; absent fields decode as no order id, no payment needed and an
 * empty message.
 */
package com.privatia.app.data.model

import kotlinx.serialization.Serializable

@Serializable
data class ActivityRegistrationResponse(
    val orderId: String? = null,
    val needPayment: Boolean = false,
    val message: String = ""
)
