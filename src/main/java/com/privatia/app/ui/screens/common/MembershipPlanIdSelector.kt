/*
 * Maps a membership plan to its id, typed as Any.
 */
package com.privatia.app.ui.screens.common

import com.privatia.app.data.model.MembershipPlan

private val MembershipPlanIdSelector: (MembershipPlan) -> Any = { it.id }
