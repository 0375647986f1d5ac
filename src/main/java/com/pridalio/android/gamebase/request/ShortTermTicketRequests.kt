/*
 * The user id, purpose and expiry are taken from one ShortTermsTicketRequestInfo and sent as
 * parameters of issueShortTermTicket, with the access token Gamebase holds when the request is
 * built. The suspend variant adds nothing, so both send identical requests.
 */
package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.Gamebase
import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.auth.request.AuthRequest
import com.pridalio.android.gamebase.auth.ticket.data.ShortTermsTicketRequestInfo

/**
 * Issues a short-lived ticket for one purpose (the Contact and Community pages); the answer holds
 * "ticket".
 */
open class ShortTermTicketRequest(info: ShortTermsTicketRequestInfo) : AuthRequest(
    "issueShortTermTicket",
    GamebaseSystemInfo.getInstance().serverApiVersion.orEmpty(),
    GamebaseSystemInfo.getInstance().appId.orEmpty(),
    Gamebase.getAccessToken()
) {
    init {
        addParameter("userId", info.userId)
        addParameter("purpose", info.purpose)
        addParameter("expiresIn", info.expiresIn)
    }
}

/** The same request, sent from the suspending issuer. */
class ShortTermTicketSuspendRequest(info: ShortTermsTicketRequestInfo) : ShortTermTicketRequest(info)
