/*
 * Describes an installment plan with its totals and schedule, an optional next-payment summary and
 * the list of its installments.
 */
package com.talterex.app.network.models

/**
 * The installments list is non-null but may be empty, while nextPayment may be null.
 */
data class PortalInstallmentPlan(
    val id: Int,
    val status: String?,
    val totalPrice: String?,
    val downPayment: String?,
    val monthlyAmount: String?,
    val durationMonths: Int,
    val startDate: String?,
    val installmentPaidAmount: String?,
    val totalPaidAmount: String?,
    val remainingAmount: String?,
    val nextPayment: PortalNextPayment?,
    val installments: List<PortalInstallment>,
)
