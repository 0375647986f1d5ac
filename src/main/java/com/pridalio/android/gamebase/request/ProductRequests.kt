/*
 * Each lookup is an IapProductRequest with its own apiId, and every one carries the storeCode
 * parameter added in the base init, with subclasses adding the single key they filter by. The
 * server version and app id fall back to empty strings, and no access token is sent.
 */
package com.pridalio.android.gamebase.request

import com.pridalio.android.gamebase.GamebaseSystemInfo
import com.pridalio.android.gamebase.websocket2.WebSocketRequest

/**
 * Product lookups of the Gamebase server for the IAP module; reqType is the request's apiId.
 */
open class IapProductRequest(apiId: String, storeCode: String) : WebSocketRequest(
    "iap",
    apiId,
    GamebaseSystemInfo.getInstance().serverApiVersion.orEmpty(),
    GamebaseSystemInfo.getInstance().appId.orEmpty(),
    null,
    5
) {
    /**
     * Reads back the apiId handed to WebSocketRequest, for example "getProduct" for
     * ProductRequest.
     */
    val reqType: String
        get() = apiId

    init {
        addParameter("storeCode", storeCode)
    }
}

/** Every product of the store, valid ones in "products" and inactive ones in "invalidProducts". */
class ProductsRequest(storeCode: String) : IapProductRequest("getProducts", storeCode)

/** The product with one gamebaseProductId, in "product". */
class ProductRequest(storeCode: String, gamebaseProductId: String) : IapProductRequest("getProduct", storeCode) {
    init {
        addParameter("gamebaseProductId", gamebaseProductId)
    }
}

/** The products with one marketItemId, in "products". */
class ProductsByMarketIdRequest(storeCode: String, marketItemId: String) : IapProductRequest("getProductsByMarketItemId", storeCode) {
    init {
        addParameter("marketItemId", marketItemId)
    }
}
