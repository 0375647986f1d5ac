/*
 * Fetches purchasable items for GamebaseToastIap by passing the given purchasable, activity and
 * item type, plus the receiver's storeCode, to requestProductDetailsList.
 */
package com.pridalio.android.gamebase.toastiap

import android.app.Activity
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable
import com.pridalio.android.gamebase.base.purchase.PurchasableItem
import kotlin.Pair

internal suspend fun GamebaseToastIap.requestItemListPurchasableIapSdkJob(
    purchasable: GamebaseToastPurchasable?,
    activity: Activity,
    requestItemType: GamebaseToastIap.RequestItemType
): Pair<List<PurchasableItem>?, GamebaseException?> {
    // A null purchasable throws NullPointerException here, before any request starts.
    return requestProductDetailsList(purchasable!!, activity, this.storeCode, requestItemType)
}
