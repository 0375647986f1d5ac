/*
 * Suspending extension that fetches products of the given item type over the socket, returning
 * them with any error as a Pair.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseException

internal suspend fun GamebaseToastIap.requestGbServerJob(
    webSocket: GamebaseWebSocket?,
    requestItemType: GamebaseToastIap.RequestItemType
): Pair<List<GamebaseToastIap.GamebaseProduct>?, GamebaseException?> {
    // The !! throws NullPointerException if no socket is passed.
    return getGamebaseProductsWithRequestItemType(webSocket!!, requestItemType)
}
