/*
 * Describes one numbered installment with its due, paid and transaction details.
 */
package com.talterex.app.network.models

/**
 * Only id and installmentNumber are required ints; money, dates and statuses stay as nullable
 * strings.
 */
data class PortalInstallment(
    val id: Int,
    val installmentNumber: Int,
    val dueDate: String?,
    val amount: String?,
    val paidAmount: String?,
    val paidDate: String?,
    val status: String?,
    val method: String?,
    val transactionRef: String?,
    val transactionStatus: String?,
)
