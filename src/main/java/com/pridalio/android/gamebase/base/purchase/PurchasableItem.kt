/*
 * Holds one product as the server lists it, joined with the store's price, currency and localized
 * title, which stay null when the store has no such product.
 */
package com.pridalio.android.gamebase.base.purchase

/**
 * A product of the game as the server lists it, joined with the store's details (price, currency,
 * title). Products the store does not know keep null details.
 */
class PurchasableItem(
    val itemSeq: Long,
    val gamebaseProductId: String?,
    val marketItemId: String?,
    val productType: String?,
    val isActive: Boolean,
    val price: Double? = null,
    val currency: String? = null,
    val localizedPrice: String? = null,
    val localizedTitle: String? = null,
) {
    /**
     * Prints every field but localizedPrice.
     */
    override fun toString(): String =
        "PurchasableItem(itemSeq=$itemSeq, gamebaseProductId=$gamebaseProductId, marketItemId=$marketItemId, " +
            "productType=$productType, isActive=$isActive, price=$price, currency=$currency, localizedTitle=$localizedTitle)"
}
