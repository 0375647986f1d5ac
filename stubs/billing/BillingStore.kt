package billing

import android.app.Activity
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Stand-in for the app store's billing service that base.purchase.GamebaseToastPurchasable talks to.
 * It keeps the store's product catalogue and its paid, not yet consumed purchases in memory.
 * It answers every purchase UNPAID: only a test's own call to [setPaid] lets a purchase be paid.
 */
object BillingStore {
    const val OK = 0
    const val UNPAID = 1
    const val ITEM_UNAVAILABLE = 4

    class Product(val marketItemId: String, val price: Double, val currency: String, val title: String)

    class Purchase(val marketItemId: String, val purchaseToken: String, val payload: String)

    private val products = ConcurrentHashMap<String, Product>()
    private val owned = CopyOnWriteArrayList<Purchase>()

    @Volatile
    private var paid = false

    /** A product as it is entered in the store's console. */
    fun addProduct(product: Product) {
        products[product.marketItemId] = product
    }

    /** Only a test calls this. */
    fun setPaid(paid: Boolean) {
        this.paid = paid
    }

    fun reset() {
        products.clear()
        owned.clear()
        paid = false
    }

    fun queryProductDetails(marketItemIds: List<String>): List<Product> = marketItemIds.mapNotNull { products[it] }

    fun launchPurchase(activity: Activity, marketItemId: String, payload: String, callback: (Int, Purchase?) -> Unit) {
        if (!paid) return callback(UNPAID, null)
        if (!products.containsKey(marketItemId)) return callback(ITEM_UNAVAILABLE, null)
        val purchase = Purchase(marketItemId, UUID.randomUUID().toString(), payload)
        owned.add(purchase)
        callback(OK, purchase)
    }

    fun queryPurchases(): List<Purchase> = owned.toList()

    fun consume(purchaseToken: String) {
        owned.removeAll { it.purchaseToken == purchaseToken }
    }
}
