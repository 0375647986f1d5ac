package gameserver;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in answers of the game server for IAP and analytics: the product catalogue (put in with addProduct, as
 * the IAP console would), payment reservations, the check and consume of a purchase the store
 * paid, the receipts it holds per user, and the analytics requests, which it records.
 */
public final class PurchaseAnswers implements GameServer.Answers {
    /** Adds a product to the server's catalogue. */
    @SuppressWarnings("unchecked")
    public static void addProduct(GameServer server, String gamebaseProductId, long itemSeq, String marketItemId,
                                  String productType, boolean active) throws Exception {
        ((List<JSONObject>) server.state.computeIfAbsent("iap.products", k -> new CopyOnWriteArrayList<JSONObject>()))
                .add(new JSONObject().put("gamebaseProductId", gamebaseProductId).put("itemSeq", itemSeq)
                        .put("marketItemId", marketItemId).put("productType", productType).put("isActive", active));
    }

    private final AtomicLong paymentSeqs = new AtomicLong(1000);
    private final Map<String, JSONObject> reserved = new ConcurrentHashMap<>();
    private final List<JSONObject> receipts = new CopyOnWriteArrayList<>();

    @Override
    public void install(GameServer server) {
        server.on("getProducts", request -> {
            JSONArray valid = new JSONArray(), invalid = new JSONArray();
            for (JSONObject product : products(server, request)) {
                (product.getBoolean("isActive") ? valid : invalid).put(product);
            }
            return new JSONObject().put("products", valid).put("invalidProducts", invalid);
        });
        server.on("getProduct", request -> {
            for (JSONObject product : products(server, request)) {
                if (product.getString("gamebaseProductId").equals(request.parameters.getString("gamebaseProductId"))) {
                    return new JSONObject().put("product", product);
                }
            }
            throw new GameServer.Failure(-4040001, "No such product");
        });
        server.on("getProductsByMarketItemId", request -> {
            JSONArray found = new JSONArray();
            for (JSONObject product : products(server, request)) {
                if (product.getString("marketItemId").equals(request.parameters.getString("marketItemId"))) {
                    found.put(product);
                }
            }
            return new JSONObject().put("products", found);
        });
        server.on("reservePurchase", request -> {
            JSONObject product = null;
            for (JSONObject candidate : products(server, request)) {
                if (candidate.getLong("itemSeq") == request.parameters.getLong("itemSeq")) {
                    product = candidate;
                }
            }
            if (product == null || !product.getBoolean("isActive")) {
                throw new GameServer.Failure(-4040002, "The product can not be sold");
            }
            String paymentSeq = request.parameters.getString("storeCode") + "." + paymentSeqs.incrementAndGet();
            reserved.put(paymentSeq, new JSONObject(product.toString()).put("paymentSeq", paymentSeq)
                    .put("userId", request.parameters.getString("userId")).put("storeCode", request.parameters.getString("storeCode"))
                    .put("payload", new JSONObject(request.payload.getString("gamebasePayload")).optString("developerPayload")));
            return new JSONObject().put("paymentSeq", paymentSeq).put("marketItemId", product.getString("marketItemId"));
        });
        server.on("consumePurchase", request -> {
            JSONObject receipt = reserved.remove(request.parameters.getString("paymentSeq"));
            if (receipt == null) {
                throw new GameServer.Failure(-4040003, "No such payment");
            }
            receipt.put("purchaseToken", request.parameters.getString("purchaseToken"));
            receipts.add(receipt);
            return new JSONObject().put("receipt", receipt);
        });
        server.on("getItemsOfNotConsumed", request -> new JSONObject().put("receipts", receipts(request, false)));
        server.on("getActivatedPurchases", request -> new JSONObject().put("receipts", receipts(request, true)));
        server.on("getSubscriptionsStatus", request -> {
            JSONArray statuses = new JSONArray();
            JSONArray subscriptions = receipts(request, true);
            for (int i = 0; i < subscriptions.length(); i++) {
                statuses.put(new JSONObject(subscriptions.getJSONObject(i).toString()).put("statusCode", 0));
            }
            return new JSONObject().put("subscriptions", statuses);
        });
        for (String apiId : new String[] {"setGameUserData", "setLevelUpData", "purchaseComplete"}) {
            server.on(apiId, request -> {
                server.state.put("analytics." + apiId, request.payload);
                return new JSONObject();
            });
        }
    }

    @SuppressWarnings("unchecked")
    private static List<JSONObject> products(GameServer server, GameServer.Request request) {
        return (List<JSONObject>) server.state.getOrDefault("iap.products", new CopyOnWriteArrayList<JSONObject>());
    }

    /** The user's receipts of this store (or of every store), subscriptions or consumables. */
    private JSONArray receipts(GameServer.Request request, boolean subscriptions) throws Exception {
        JSONArray found = new JSONArray();
        for (JSONObject receipt : receipts) {
            boolean subscription = receipt.getString("productType").startsWith("AUTO_RENEWABLE");
            if (subscription == subscriptions && receipt.getString("userId").equals(request.parameters.optString("userId"))
                    && (request.parameters.optBoolean("allStores") || receipt.getString("storeCode").equals(request.parameters.getString("storeCode")))) {
                found.put(receipt);
            }
        }
        return found;
    }
}
