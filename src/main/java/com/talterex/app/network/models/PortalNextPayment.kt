/*
 * Summarizes one upcoming installment by number, due date, amount and status.
 */
package com.talterex.app.network.models

data class PortalNextPayment(
    val installmentNumber: Int,
    val dueDate: String?,
    val amount: String?,
    val status: String?,
)
