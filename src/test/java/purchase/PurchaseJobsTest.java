/*
 * Covers the purchase, push and analytics calls of Gamebase against a GameServer holding four
 * products and a BillingStore that knows three of them. start resets the shared billing store and
 * the push settings singleton and starts GamebaseInitProvider the way Android would. It then
 * initializes and logs in a guest before every test, and stop resets the store again and shuts the
 * server down. Every call's callback fills a Result that the test awaits, while server.next reads
 * the requests the SDK sent so their payloads can be checked. Push tests also start a PushServer
 * and write its url into the activity's metadata before registering.
 */
package purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jobsupport.JobSupport.initialize;
import static jobsupport.JobSupport.login;

import android.app.Activity;

import app.notification.NotificationOptions;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.GamebaseInitProvider;
import com.pridalio.android.gamebase.base.purchase.GamebaseToastPurchasable;
import com.pridalio.android.gamebase.base.purchase.PurchasableConfiguration;
import com.pridalio.android.gamebase.base.purchase.PurchasableItem;
import com.pridalio.android.gamebase.base.purchase.PurchasableReceipt;
import com.pridalio.android.gamebase.base.purchase.PurchasableRetryTransactionResult;
import com.pridalio.android.gamebase.base.purchase.PurchasableSubscriptionStatus;
import com.pridalio.android.gamebase.analytics.data.GameUserData;
import com.pridalio.android.gamebase.analyticsimpl.GamebaseAnalytics;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.analytics.data.LevelUpData;
import com.pridalio.android.gamebase.base.push.PushConfiguration;
import com.pridalio.android.gamebase.base.push.data.GamebasePushTokenInfo;
import com.pridalio.android.gamebase.toastiap.GamebaseToastIap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import billing.BillingStore;
import cloudlogger.LoggerSetup;
import gameserver.GameServer;
import gameserver.PurchaseAnswers;
import jobsupport.JobSupport.Result;
import pushserver.PushServer;
import settings.PushSettings;

/** The purchase and analytics jobs through Gamebase.*, against the game server and billing stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseJobsTest {
    private GameServer server;
    private Activity activity;
    private String url;

    @Before
    public void start() throws Exception {
        server = new GameServer();
        url = server.start();
        // Server products gem, month, old and new have item seqs 1 to 4, and the last flag leaves
        // "old" inactive. The store knows gem, month and old but not new, which is what the
        // item-list joins below depend on.
        PurchaseAnswers.addProduct(server, "gem", 1L, "market.gem", "CONSUMABLE", true);
        PurchaseAnswers.addProduct(server, "month", 2L, "market.month", "AUTO_RENEWABLE", true);
        PurchaseAnswers.addProduct(server, "old", 3L, "market.old", "CONSUMABLE", false);
        PurchaseAnswers.addProduct(server, "new", 4L, "market.new", "CONSUMABLE", true);
        // BillingStore is a shared singleton, so it is reset before products are added, leaving no
        // products or paid state from an earlier test.
        BillingStore.INSTANCE.reset();
        BillingStore.INSTANCE.addProduct(new BillingStore.Product("market.gem", 1.5, "USD", "Gem"));
        BillingStore.INSTANCE.addProduct(new BillingStore.Product("market.month", 4.0, "USD", "Month"));
        BillingStore.INSTANCE.addProduct(new BillingStore.Product("market.old", 1.0, "USD", "Old"));
        // The push settings singleton keeps an earlier test's registrations: drop it.
        ReflectionHelpers.setStaticField(PushSettings.class, "instance", null);
        // Robolectric creates no manifest provider by itself; the host starts it as Android does.
        Robolectric.setupContentProvider(GamebaseInitProvider.class, "com.pridalio.android.gamebase.gamebaseinitprovider");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Every test starts initialized and logged in. The purchase-without-initialize test
        // initializes again with a failing url to undo this.
        initialize(activity, GamebaseConfiguration.newBuilder("purchase-app", "1.0.0", "GG").setServerUrl(url).build());
        login(activity);
    }

    @After
    public void stop() throws Exception {
        BillingStore.INSTANCE.reset();
        server.shutdown();
    }

    /**
     * Adds "$" to each id whose item has a store price, so a single list comparison checks both
     * the order and which items got store details.
     */
    private static List<String> ids(List<PurchasableItem> items) {
        List<String> ids = new ArrayList<>();
        for (PurchasableItem item : items) {
            ids.add(item.getGamebaseProductId() + (item.getPrice() != null ? "$" : ""));
        }
        return ids;
    }

    @Test
    public void itemListsJoinServerProductsWithStoreDetails() throws Exception {
        Result<List<PurchasableItem>> purchasable = new Result<>();
        Gamebase.Purchase.requestItemListPurchasable(activity, purchasable::set);
        // Only active products that the store knows, with the store's price.
        assertEquals(List.of("gem$", "month$"), ids(purchasable.await().data));
        // The price comes from the store's product, 1.5 for gem, not from the server.
        assertEquals(Double.valueOf(1.5), purchasable.data.get(0).getPrice());

        Result<List<PurchasableItem>> console = new Result<>();
        Gamebase.Purchase.requestItemListAtIAPConsole(activity, console::set);
        // Every product: those the store knows first (inactive ones included), then the others without details.
        assertEquals(List.of("gem$", "month$", "old$", "new"), ids(console.await().data));
    }

    @Test
    public void purchaseIsUnpaidUntilTheStoreIsSetPaid() throws Exception {
        Result<PurchasableReceipt> unpaid = new Result<>();
        Gamebase.Purchase.requestPurchase(activity, "gem", unpaid::set);
        // After reset the store is unpaid, so the first purchase fails with STORE_NOT_PAID and
        // gives no receipt.
        assertEquals(GamebaseToastPurchasable.STORE_NOT_PAID, unpaid.await().error.getCode());
        assertNull(unpaid.data);

        Result<PurchasableReceipt> inactive = new Result<>();
        Gamebase.Purchase.requestPurchase(activity, "old", inactive::set);
        // "old" is inactive on the server, so the purchase is refused with
        // PURCHASE_INACTIVE_PRODUCT_ID even though the store knows it.
        assertEquals(GamebaseToastIap.PURCHASE_INACTIVE_PRODUCT_ID, inactive.await().error.getCode());

        BillingStore.INSTANCE.setPaid(true);
        Result<PurchasableReceipt> paid = new Result<>();
        // Once the store is paid, the payload "order-7" comes back on the receipt. The server's
        // purchaseComplete carries the same paymentSeq as the receipt.
        Gamebase.Purchase.requestPurchase(activity, "gem", "order-7", paid::set);
        PurchasableReceipt receipt = paid.await().data;
        assertNull(paid.error);
        assertEquals("gem", receipt.getGamebaseProductId());
        assertEquals("order-7", receipt.getPayload());
        GameServer.Request complete = server.next("purchaseComplete", 3000);
        assertEquals(receipt.getPaymentSeq(), complete.payload.getString("paymentSeq"));

        Result<PurchasableReceipt> bySeq = new Result<>();
        // Purchasing by item seq 2 resolves to "month", the product registered with that seq.
        Gamebase.Purchase.requestPurchase(activity, 2L, bySeq::set);
        assertEquals("month", bySeq.await().data.getGamebaseProductId());
        // No purchase remains on the store after both purchases have completed.
        assertTrue(BillingStore.INSTANCE.queryPurchases().isEmpty());
    }

    @Test
    public void purchaseWithoutInitializeIsRefused() throws Exception {
        BillingStore.INSTANCE.setPaid(true);
        Result<Object> init = new Result<>();
        // An initialize against this url must end in error. Purchase then refuses with
        // PURCHASE_NOT_INITIALIZED, even with the store paid, and nothing reaches the store.
        Gamebase.initialize(activity, GamebaseConfiguration.newBuilder("purchase-app", "1.0.0", "GG").setServerUrl("ws://127.0.0.1:9/").build(), init::set);
        assertNotNull(init.await().error);
        Result<PurchasableReceipt> refused = new Result<>();
        Gamebase.Purchase.requestPurchase(activity, "gem", refused::set);
        assertEquals(GamebaseToastIap.PURCHASE_NOT_INITIALIZED, refused.await().error.getCode());
        assertTrue(BillingStore.INSTANCE.queryPurchases().isEmpty());
    }

    @Test
    public void receiptsOfTheUserComeBackFromTheServer() throws Exception {
        BillingStore.INSTANCE.setPaid(true);
        Result<PurchasableReceipt> gem = new Result<>();
        // Both purchases are started before either is awaited, so they run at the same time.
        Gamebase.Purchase.requestPurchase(activity, "gem", gem::set);
        Result<PurchasableReceipt> month = new Result<>();
        Gamebase.Purchase.requestPurchase(activity, "month", month::set);
        assertNull(gem.await().error);
        assertNull(month.await().error);

        Result<List<PurchasableReceipt>> notConsumed = new Result<>();
        Gamebase.Purchase.requestItemListOfNotConsumed(activity, notConsumed::set);
        // Only the consumable gem is listed as not consumed; the auto-renewable month is not.
        assertEquals(gem.data.getPaymentSeq(), notConsumed.await().data.get(0).getPaymentSeq());
        assertEquals(1, notConsumed.data.size());

        Result<List<PurchasableReceipt>> activated = new Result<>();
        Gamebase.Purchase.requestActivatedPurchases(activity, PurchasableConfiguration.newBuilder().build(), activated::set);
        // The activated purchases hold month, both with an empty configuration and with no
        // configuration, where only the count of 1 is checked.
        assertEquals(month.data.getPaymentSeq(), activated.await().data.get(0).getPaymentSeq());
        Result<List<PurchasableReceipt>> allStores = new Result<>();
        Gamebase.Purchase.requestActivatedPurchases(activity, allStores::set);
        assertEquals(1, allStores.await().data.size());

        Result<List<PurchasableSubscriptionStatus>> statuses = new Result<>();
        Gamebase.Purchase.requestSubscriptionsStatus(activity, PurchasableConfiguration.newBuilder().build(), statuses::set);
        assertEquals("month", statuses.await().data.get(0).getGamebaseProductId());

        Result<PurchasableRetryTransactionResult> retry = new Result<>();
        Gamebase.Purchase.requestRetryTransaction(activity, retry::set);
        // Retrying with nothing pending returns an empty success list.
        assertTrue(retry.await().data.getSuccessList().isEmpty());

        // After switching to store code "OTHER", the not-consumed query comes back empty, because
        // both purchases were made under the configured store.
        Gamebase.Purchase.setStoreCode("OTHER");
        assertEquals("OTHER", Gamebase.Purchase.getStoreCode());
        Result<List<PurchasableReceipt>> otherStore = new Result<>();
        Gamebase.Purchase.requestItemListOfNotConsumed(activity, PurchasableConfiguration.newBuilder().build(), otherStore::set);
        assertTrue(otherStore.await().data.isEmpty());
    }

    private static org.json.JSONObject tokenRegistration(PushServer pushServer) throws Exception {
        // Takes recorded requests, waiting up to 3 s for each one, and skips any path other than
        // "/tokens". The first "/tokens" body is returned as JSON, and running out of requests
        // fails the test.
        for (okhttp3.mockwebserver.RecordedRequest r = pushServer.takeRequest(3000); r != null; r = pushServer.takeRequest(3000)) {
            if ("/tokens".equals(r.getPath())) {
                return new org.json.JSONObject(r.getBody().readUtf8());
            }
        }
        throw new AssertionError("no token registration");
    }

    private PushServer startPushServer() throws Exception {
        PushServer pushServer = new PushServer().start();
        // Writes the push server's url into the activity's metadata, so the registrations that
        // follow are sent to it.
        LoggerSetup.metaData(activity).putString("com.pridalio.sdk.push.server_url", pushServer.url());
        return pushServer;
    }

    @Test
    public void pushRegistrationKeepsAgreementsAndOptions() throws Exception {
        PushServer pushServer = startPushServer();
        try {
            Result<PushConfiguration> none = new Result<>();
            Gamebase.Push.queryPush(activity, none::set);
            // Querying before any registration ends in an error.
            assertNotNull(none.await().error);

            Result<Object> registered = new Result<>();
            // The callback passes only an error, so Result is given null data. The options set
            // priority 1 and enable foreground notifications.
            Gamebase.Push.registerPush(activity, new PushConfiguration(true, true, false),
                    new NotificationOptions.Builder().setPriority(1).setForegroundEnabled(true).build(), e -> registered.set(null, e));
            assertNull(registered.await().error);
            Result<PushConfiguration> agreement = new Result<>();
            Gamebase.Push.queryPush(activity, agreement::set);
            assertTrue(agreement.await().data.getAdAgreement());
            Result<GamebasePushTokenInfo> token = new Result<>();
            Gamebase.Push.queryTokenInfo(activity, token::set);
            // The sent registration carries the queried token, the logged-in user's id and the ad
            // agreement set to true.
            org.json.JSONObject sent = tokenRegistration(pushServer);
            assertEquals(token.await().data.getToken(), sent.getString("token"));
            assertEquals(Gamebase.getUserID(), sent.getString("userId"));
            assertTrue(sent.getJSONObject("agreement").getBoolean("adAgreement"));
            assertEquals(1, Gamebase.Push.getNotificationOptions(activity).getPriority());

            Result<Object> plain = new Result<>();
            // A registration without options keeps the saved ones, which the next line checks
            // through the foreground flag.
            Gamebase.Push.registerPush(activity, new PushConfiguration(false), e -> plain.set(null, e));
            assertNull(plain.await().error);
            // Registering without options keeps the saved ones.
            assertTrue(Gamebase.Push.getNotificationOptions(activity).isForegroundEnabled());
            Result<Boolean> allowed = new Result<>();
            Gamebase.Push.queryNotificationAllowed(activity, allowed::set);
            assertTrue(allowed.await().data);
        } finally {
            pushServer.shutdown();
        }
    }

    @Test
    public void pushRegistrationIsAnsweredAfterANewLaunch() throws Exception {
        PushServer pushServer = startPushServer();
        try {
            Result<Object> registered = new Result<>();
            Gamebase.Push.registerPush(activity, new PushConfiguration(true, false, true), e -> registered.set(null, e));
            assertNull(registered.await().error);
            Result<GamebasePushTokenInfo> before = new Result<>();
            Gamebase.Push.queryTokenInfo(activity, before::set);
            before.await();

            // The game starts again: a new activity, initialize and the same guest's login.
            activity = Robolectric.buildActivity(Activity.class).setup().get();
            initialize(activity, GamebaseConfiguration.newBuilder("purchase-app", "1.0.0", "GG").setServerUrl(url).build());
            login(activity);
            Result<PushConfiguration> agreement = new Result<>();
            Gamebase.Push.queryPush(activity, agreement::set);
            // The objects are new after the relaunch, so they are compared by toString. Both the
            // agreement and the token info must equal the values from before.
            assertEquals(before.data.getAgreement().toString(), agreement.await().data.toString());
            Result<GamebasePushTokenInfo> after = new Result<>();
            Gamebase.Push.queryTokenInfo(activity, after::set);
            assertEquals(before.data.toString(), after.await().data.toString());
        } finally {
            pushServer.shutdown();
        }
    }

    @Test
    public void analyticsReachTheServer() throws Exception {
        Gamebase.Analytics.setGameUserData(new GameUserData(7));
        // setGameUserData sends a request whose payload carries the level 7 as userLevel, and
        // traceLevelUp sends 8 as levelUpLevel.
        assertEquals(7, server.next("setGameUserData", 3000).payload.getInt("userLevel"));
        Gamebase.Analytics.traceLevelUp(new LevelUpData(8));
        assertEquals(8, server.next("setLevelUpData", 3000).payload.getInt("levelUpLevel"));
    }

    @Test
    public void analyticsInitializedAgainDropTheLastUsersDataForAnotherUser() throws Exception {
        Gamebase.Analytics.setGameUserData(new GameUserData(7));
        server.next("setGameUserData", 3000);
        // Reads the analytics object from GamebaseCore's singleton field to drive initialize,
        // token and purchase directly.
        GamebaseAnalytics analytics = ReflectionHelpers.getField(GamebaseCore.INSTANCE, "analytics");
        analytics.initialize(GamebaseConfiguration.newBuilder("purchase-app", "1.0.0", "GG").setServerUrl(url).build());
        // The token JSON gives member.userId "other-user" and an access token. The two remaining
        // arguments are null.
        analytics.onAuthToken(ValueObject.fromJson("{\"member\":{\"userId\":\"other-user\"},\"token\":{\"accessToken\":\"t2\"}}", AuthToken.class), null, null);
        analytics.completePurchase("GG", "seq-9");
        // The purchaseComplete names "other-user" and has no userLevel, so the level 7 set for the
        // previous user was dropped by the new initialize.
        GameServer.Request sent = server.next("purchaseComplete", 3000);
        assertEquals("other-user", sent.parameters.getString("userId"));
        assertFalse(sent.payload.has("userLevel"));
    }
}
