/*
 * Immutable options created through newBuilder(). allStores is false unless setAllStores(true) is
 * called, and the receipt and subscription queries also treat a null configuration as false.
 */
package com.pridalio.android.gamebase.base.purchase

/**
 * Options of the receipt queries: allStores asks for the receipts of every store, not only the
 * current store's.
 */
class PurchasableConfiguration private constructor(val allStores: Boolean) {
    class Builder {
        private var allStores = false

        fun setAllStores(allStores: Boolean): Builder = apply { this.allStores = allStores }

        fun build(): PurchasableConfiguration = PurchasableConfiguration(allStores)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
