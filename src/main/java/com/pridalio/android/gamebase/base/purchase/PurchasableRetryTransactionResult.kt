/*
 * Holds the receipts a retry confirmed and those it could not; both lists stay null until they are
 * set.
 */
package com.pridalio.android.gamebase.base.purchase

/**
 * Result of retrying purchases that were paid in the store but not yet checked by the server.
 */
class PurchasableRetryTransactionResult {
    var successList: List<PurchasableReceipt>? = null
    var failList: List<PurchasableReceipt>? = null
}
