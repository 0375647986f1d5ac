/*
 * Returns a three-argument item-list callback to a suspended coroutine. When invoked, it builds
 * one list from the known and unknown items, chosen by the requested item type. It then resumes
 * the stored continuation with that list and the error as a pair.
 */
package com.pridalio.android.gamebase.toastiap

import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap.RequestItemType
import kotlin.Pair
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume

internal class RequestProductDetailsCallback(
    private val requestType: RequestItemType,
    private val continuation: Continuation<Pair<List<PurchasableItem>?, GamebaseException?>>
) : (List<PurchasableItem>?, List<PurchasableItem>?, GamebaseException?) -> Unit {
    override fun invoke(
        itemList: List<PurchasableItem>?,
        unknownItemList: List<PurchasableItem>?,
        e: GamebaseException?
    ) {
        // ALL appends unknownItemList after itemList and keeps duplicates, so 2 and 3 items give 5;
        // other types drop unknownItemList. Null lists count as empty.
        val list = when (requestType) {
            RequestItemType.ALL -> (itemList.orEmpty() + unknownItemList.orEmpty()).toList()
            else -> itemList.orEmpty().toList()
        }
        // The list passed here is never null, even when e is set. A failure with no items
        // therefore shows up as an empty list alongside the exception.
        continuation.resume(list to e)
    }
}
