package com.pridalio.android.gamebase.auth.ticket.data

import com.pridalio.android.gamebase.base.ValueObject

/**
 * A short-term ticket issued for a user and purpose, for the customer-service page.
 */
class ShortTermTicketInfoForContact(
    val ticket: String,
    val purpose: String,
    val userId: String,
) : ValueObject()
