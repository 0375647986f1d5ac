/*
 * Drives the account calls of Gamebase end to end under Robolectric. Before each test a new
 * GameServer starts and Gamebase is initialized against its URL. The tests then run login,
 * mapping, withdrawal, transfer and ban flows, and check the callback codes, the stored session
 * and the requests the server received. Screens that Gamebase starts for a result are answered by
 * hand: the started intent is taken from the shadow activity and a result goes back through
 * Gamebase.onActivityResult. The Apple ID page is built directly when its WebView must be driven.
 * Result objects collect each callback so a test can await it or read its code.
 */
package accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static jobsupport.JobSupport.idle;
import static jobsupport.JobSupport.initialize;
import static jobsupport.JobSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.facebook.login.LoginManager;
import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseConfiguration;
import com.pridalio.android.gamebase.GamebaseInitProvider;
import com.pridalio.android.gamebase.GamebaseLogoutManager;
import com.pridalio.android.gamebase.auth.appleid.activity.AppleIdWebLoginActivity;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.facebook.profile.FacebookProfile;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalModeType;
import com.pridalio.android.gamebase.auth.transfer.data.RenewalTargetType;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.event.data.GamebaseEventMessage;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import gameserver.GameServer;
import jobsupport.JobSupport.Result;

/** The account jobs through Gamebase.*, against the game server and Facebook stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * A new server comes from start() for every test. next(apiId, timeout) returns requests it
     * received, while state and on(...) change what it answers.
     */
    private GameServer server;
    /**
     * Base URL returned by server.start(). It is kept so a test can initialize again against the
     * same server.
     */
    private String url;
    /**
     * Plain activity that every Gamebase call here takes. Its shadow records the activities
     * Gamebase starts for a result.
     */
    private Activity activity;

    @Before
    public void start() throws Exception {
        // LoginManager is a singleton, so no Facebook sign-in is carried into this test.
        LoginManager.getInstance().logOut();
        server = new GameServer();
        url = server.start();
        // What Android does at process start.
        Robolectric.setupContentProvider(GamebaseInitProvider.class, "com.pridalio.android.gamebase.gamebaseinitprovider");
        // setup() takes the activity through its lifecycle to resumed, so Gamebase calls get a
        // live activity.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Popups are on for every test; the ban test relies on the popup this brings up.
        initialize(activity, GamebaseConfiguration.newBuilder("accounts-app", "1.0.0", "GG")
                .setServerUrl(url).enablePopup(true).build());
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    /**
     * Logs in by provider name and fails the test on any error. It returns the token so callers
     * can check its user ID.
     */
    private AuthToken login(String provider) throws Exception {
        Result<AuthToken> login = new Result<>();
        Gamebase.login(activity, provider, login::set);
        assertNull(login.await().error);
        return login.data;
    }

    /**
     * Waits up to five seconds of wall time for the next activity Gamebase starts for a result. It
     * idles between polls so queued work can run and start it.
     */
    private ShadowActivity.IntentForResult awaitStarted() throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            // getNextStartedActivityForResult removes the intent it returns. Each started screen
            // is therefore answered once, and a later call only sees newer ones.
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            if (started != null) {
                return started;
            }
            idle();
        }
        // Reached when nothing was started within the five seconds, for example when a call failed
        // before opening its sign-in screen.
        throw new AssertionError("no activity started");
    }

    /** Plays the Facebook sign-in screen: the user signs in as userId. */
    private void facebookSignsIn(String userId) throws Exception {
        // A pending login or mapping call must already have started the screen; this takes its
        // intent off the shadow queue.
        ShadowActivity.IntentForResult signIn = awaitStarted();
        assertEquals(LoginManager.ACTION_LOGIN, signIn.intent.getAction());
        // The result goes back with the request code Gamebase chose, so it reaches the waiting
        // call. The user ID extra becomes the provider user ID, and the name extra becomes the
        // profile name checked in the Facebook test.
        Gamebase.onActivityResult(signIn.requestCode, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, userId).putExtra("name", "Name of " + userId));
    }

    @Test
    public void guestLoginSavesTheSessionAndLogoutClearsIt() throws Exception {
        AuthToken token = login("guest");
        assertNotNull(token.getUserId());
        assertEquals(token.getUserId(), Gamebase.getUserID());
        assertEquals(token.getAccessToken(), Gamebase.getAccessToken());
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
        assertEquals(Collections.singletonList("guest"), Gamebase.getAuthMappingList());
        // The saved token is read from the preference store by its key, showing that the session
        // is kept in storage as well as in memory.
        assertTrue(PreferencesUtil.Store.getString("auth_gamebase_token", "").contains(token.getAccessToken()));

        // Logged in already: refused unless the login says to ignore it.
        Result<AuthToken> again = new Result<>();
        Gamebase.login(activity, "guest", again::set);
        // The first session stays in place and this second call ends in 3201.
        assertEquals(3201, again.code());

        Result<Object> logout = new Result<>();
        Gamebase.logout(activity, logout::set);
        assertEquals(0, logout.code());
        // next waits up to 3000 ms for a logout request, showing that logout also reaches the
        // server.
        assertEquals("logout", server.next("logout", 3000).apiId);
        // After logout the user ID may read as null or as empty; either counts as logged out.
        assertTrue(Gamebase.getUserID() == null || Gamebase.getUserID().isEmpty());
        assertFalse(PreferencesUtil.Store.getString("auth_gamebase_token", "").contains(token.getAccessToken()));
        // The last provider outlives logout; the next test depends on this.
        assertEquals("guest", Gamebase.getLastLoggedInProvider());

        // The same installation is the same guest account.
        assertEquals(token.getUserId(), login("guest").getUserId());
    }

    @Test
    public void lastProviderAndCredentialLoginUseTheStoredAccounts() throws Exception {
        AuthToken first = login("guest");
        Result<Object> logout = new Result<>();
        Gamebase.logout(activity, logout::set);
        logout.await();

        // Logout cleared the stored token, so there is nothing to log in with.
        Result<AuthToken> last = new Result<>();
        Gamebase.loginForLastLoggedInProvider(activity, last::set);
        assertEquals(3102, last.code());

        Result<AuthToken> byCredential = new Result<>();
        // A credential map logs in with no sign-in screen, since facebookCredential supplies the
        // provider name and a ready access token.
        Gamebase.login(activity, facebookCredential("fb-9"), byCredential::set);
        assertNull(byCredential.await().error);
        // The Facebook account lands on a user other than the guest.
        assertNotEquals(first.getUserId(), byCredential.data.getUserId());
        assertEquals("facebook", Gamebase.getLastLoggedInProvider());

        // A live token: the last provider logs in again as the same user, with a new token.
        Result<AuthToken> relogin = new Result<>();
        Gamebase.loginForLastLoggedInProvider(activity, relogin::set);
        assertNull(relogin.await().error);
        assertEquals(byCredential.data.getUserId(), relogin.data.getUserId());
        // The relogin reaches the server as a tokenLogin naming facebook as its provider code. No
        // Facebook sign-in screen is answered on the way.
        assertEquals("facebook", server.next("tokenLogin", 3000).payload.getString("idPCode"));
    }

    @Test
    public void facebookLoginGoesThroughTheFacebookSignIn() throws Exception {
        // A cancelled sign-in fails the login and leaves no login in progress.
        Result<AuthToken> cancelled = new Result<>();
        Gamebase.login(activity, "facebook", cancelled::set);
        // The sign-in is answered with RESULT_CANCELED and no data intent.
        Gamebase.onActivityResult(awaitStarted().requestCode, Activity.RESULT_CANCELED, null);
        assertEquals(3009, cancelled.code());

        // Had the cancel left a login in progress, this call would meet the 3010 refusal shown in
        // the busy case of the refusal test. It succeeds instead.
        Result<AuthToken> fb = new Result<>();
        Gamebase.login(activity, "facebook", fb::set);
        facebookSignsIn("fb-1");
        assertNull(fb.await().error);
        // The token sent to the server has the same fbtoken.<user> form that facebookCredential
        // builds by hand.
        assertEquals("fbtoken.fb-1", server.next("idPLogin", 3000).payload.getString("accessToken"));
        assertEquals(fb.data.getUserId(), Gamebase.getUserID());
        // The provider's own user ID, token and profile are kept per provider and read back by its
        // name.
        assertEquals("fb-1", Gamebase.getAuthProviderUserID("facebook"));
        assertEquals("fbtoken.fb-1", Gamebase.getAuthProviderAccessToken("facebook"));
        // The profile name is the name extra that facebookSignsIn put into the result.
        assertEquals("Name of fb-1", ((FacebookProfile) Gamebase.getAuthProviderProfile("facebook")).getName());
    }

    @Test
    public void appleIdLoginFollowsTheWebLoginToItsRedirect() throws Exception {
        Result<AuthToken> apple = new Result<>();
        Gamebase.login(activity, "appleid", apple::set);
        ShadowActivity.IntentForResult started = awaitStarted();
        // The started intent carries the web login URL. Its query names the sub code that the
        // server later receives as subCode.
        assertTrue(started.intent.getStringExtra("url").contains("socialNetworkingServiceSubCode=sign_in_with_apple_js"));

        // Robolectric records started activities without opening them, so the page is built from
        // the started intent and set up here.
        AppleIdWebLoginActivity page = Robolectric.buildActivity(AppleIdWebLoginActivity.class, started.intent).setup().get();
        // The WebView is the first child of the first child of the content view; the casts fail
        // the test if the page is laid out another way.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        WebView web = (WebView) root.getChildAt(0);
        // A redirect to the service callback URL with an accessToken query is the URL that ends
        // the web login.
        String redirect = started.intent.getStringExtra("serviceCallbackUrl") + "?accessToken=apple-7";
        // The WebView client takes over that URL, returning true, and finishes the page with a
        // result.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, redirect));
        assertTrue(page.isFinishing());
        // The page's result code and intent are handed to Gamebase by hand, as Robolectric does
        // not deliver results between activities.
        Gamebase.onActivityResult(started.requestCode, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        assertNull(apple.await().error);
        GameServer.Request request = server.next("idPLogin", 3000);
        assertEquals("apple-7", request.payload.getString("accessToken"));
        assertEquals("sign_in_with_apple_js", request.payload.getString("subCode"));
        assertEquals("appleid", Gamebase.getLastLoggedInProvider());
    }

    @Test
    public void loginIsRefusedForUnknownProviderWhileBusyAndOutOfService() throws Exception {
        Result<AuthToken> unknown = new Result<>();
        Gamebase.login(activity, "nowhere", unknown::set);
        assertEquals(3202, unknown.code());

        // This Facebook login is left at its sign-in screen and never answered, so a login stays
        // in progress for the rest of the test.
        Result<AuthToken> waiting = new Result<>();
        Gamebase.login(activity, "facebook", waiting::set);
        awaitStarted();
        Result<AuthToken> busy = new Result<>();
        Gamebase.login(activity, "guest", busy::set);
        // While one login is waiting, a second one is refused with 3010.
        assertEquals(3010, busy.code());

        // The service is closed (launching status 503): the login is refused.
        server.state.put("launching.status", 503);
        // Initializing again against the same URL, without popups, reloads the launching status,
        // which the state set just before makes 503.
        Result<Object> init = new Result<>();
        Gamebase.initialize(activity, GamebaseConfiguration.newBuilder("accounts-app", "1.0.0", "GG")
                .setServerUrl(url).build(), init::set);
        init.await();
        assertEquals(503, Gamebase.Launching.getLaunchingStatus());
        Result<AuthToken> closed = new Result<>();
        Gamebase.login(activity, "guest", closed::set);
        // With status 503, a guest login ends in 3701.
        assertEquals(3701, closed.code());
    }

    /**
     * Builds a credential that logs in or maps a Facebook account with no sign-in screen. Its
     * token has the form the Facebook sign-in yields for the same user.
     */
    private static Map<String, Object> facebookCredential(String fbUser) {
        Map<String, Object> credential = new HashMap<>();
        credential.put("provider_name", "facebook");
        credential.put("access_token", "fbtoken." + fbUser);
        return credential;
    }

    /** Logs in once with a Facebook credential, so that its account belongs to a user, then logs out. */
    private String ownerOf(Map<String, Object> credential) throws Exception {
        Result<AuthToken> owner = new Result<>();
        Gamebase.login(activity, credential, owner::set);
        // The user ID is taken from the awaited answer before logging out, so the account stays
        // held by that user afterwards.
        String ownerId = owner.await().data.getUserId();
        Result<Object> logout = new Result<>();
        Gamebase.logout(activity, logout::set);
        logout.await();
        return ownerId;
    }

    @Test
    public void mappingAddsRemovesAndForcesIdPAccounts() throws Exception {
        Map<String, Object> fb2 = facebookCredential("fb-2");
        Map<String, Object> fb4 = facebookCredential("fb-4");
        // fb-2 and fb-4 each get their own owner before the guest logs in, so both collide with
        // 3302 later. Only the fb-2 owner is kept, to check the ticket.
        String ownerId = ownerOf(fb2);
        ownerOf(fb4);

        // me is the guest user that every forced mapping must keep.
        String me = login("guest").getUserId();
        Result<AuthToken> add = new Result<>();
        Gamebase.addMapping(activity, "facebook", add::set);
        facebookSignsIn("fb-1");
        assertNull(add.await().error);
        // The list follows the order of mapping, with guest first.
        assertEquals(Arrays.asList("guest", "facebook"), Gamebase.getAuthMappingList());

        Result<Object> remove = new Result<>();
        Gamebase.removeMapping(activity, "facebook", remove::set);
        assertEquals(0, remove.code());
        assertEquals(Collections.singletonList("guest"), Gamebase.getAuthMappingList());

        // fb-2 is held by another user: 3302 with a ticket, then forced over.
        Result<AuthToken> taken = new Result<>();
        Gamebase.addMapping(activity, fb2, taken::set);
        assertEquals(3302, taken.code());
        // The ticket is rebuilt from the 3302 error and carries the holding user and the key for
        // forcing.
        ForcingMappingTicket ticket = ForcingMappingTicket.from(taken.error);
        assertEquals(ownerId, ticket.mappedUserId);

        // The pending 3302 check, with the provider of the last login (facebook since the first
        // mapping), still maps and answers; its 3302 sets the check again.
        Result<AuthToken> same = new Result<>();
        Gamebase.addMapping(activity, "facebook", same::set);
        facebookSignsIn("fb-2");
        assertEquals(3302, same.code());
        // With another provider, the check logs the IdP out first, then maps.
        Result<AuthToken> other = new Result<>();
        Gamebase.addMapping(activity, "guest", other::set);
        assertEquals(0, other.code());

        // The ticket from the first 3302 still works after the later checks.
        Result<AuthToken> forced = new Result<>();
        Gamebase.addMappingForcibly(activity, ticket, forced::set);
        assertNull(forced.await().error);
        // The forced mapping keeps the session on me and does not switch to the owner.
        assertEquals(me, forced.data.getUserId());
        assertEquals(Arrays.asList("guest", "facebook"), Gamebase.getAuthMappingList());

        // Forced by credential and key.
        Result<Object> removeAgain = new Result<>();
        Gamebase.removeMapping(activity, "facebook", removeAgain::set);
        assertEquals(0, removeAgain.code());
        Result<AuthToken> takenAgain = new Result<>();
        // fb-4's owner still holds it, so this credential collides as well.
        Gamebase.addMapping(activity, fb4, takenAgain::set);
        assertEquals(3302, takenAgain.code());
        // The pending check, with the provider of the last login, still runs the keyed forcible
        // mapping (here with a key the server does not know) and answers.
        Result<AuthToken> sameByKey = new Result<>();
        Gamebase.addMappingForcibly(activity, "no-such-key", "facebook", sameByKey::set);
        facebookSignsIn("fb-4");
        // The unknown key makes the keyed forcible call end in code 3 after the sign-in.
        assertEquals(3, sameByKey.code());
        Result<AuthToken> byKey = new Result<>();
        // A credential plus the real key from the 3302 error maps fb-4 with no sign-in screen.
        Gamebase.addMappingForcibly(activity, fb4, ForcingMappingTicket.from(takenAgain.error).forcingMappingKey, byKey::set);
        assertNull(byKey.await().error);
        assertEquals(Arrays.asList("guest", "facebook"), Gamebase.getAuthMappingList());
    }

    @Test
    public void mappingByCredentialOfAnUnconfiguredIdPFailsWith3202AndFreesTheNextCall() throws Exception {
        // Mapping adds an account to the logged-in user, so a guest session comes first.
        login("guest");
        Map<String, Object> nowhere = new HashMap<>();
        nowhere.put("provider_name", "nowhere");
        nowhere.put("access_token", "token.nowhere");
        Result<AuthToken> add = new Result<>();
        // A provider nobody configured fails with 3202, both for the plain credential mapping and
        // for the forcible one.
        Gamebase.addMapping(activity, nowhere, add::set);
        assertEquals(3202, add.code());
        Result<AuthToken> forced = new Result<>();
        Gamebase.addMappingForcibly(activity, nowhere, "some-key", forced::set);
        assertEquals(3202, forced.code());

        // This mapping succeeds, so the two failures left no mapping in progress.
        Result<AuthToken> next = new Result<>();
        Gamebase.addMapping(activity, facebookCredential("fb-5"), next::set);
        assertNull(next.await().error);
        assertEquals(Arrays.asList("guest", "facebook"), Gamebase.getAuthMappingList());
    }

    @Test
    public void forcedMappingByKeyAndProviderAndChangeLogin() throws Exception {
        // fb-3 first logs in on its own, so otherId holds it before the guest tries to map it.
        Result<AuthToken> other = new Result<>();
        Gamebase.login(activity, "facebook", other::set);
        facebookSignsIn("fb-3");
        String otherId = other.await().data.getUserId();
        Result<Object> logout = new Result<>();
        Gamebase.logout(activity, logout::set);
        logout.await();

        login("guest");
        Result<AuthToken> taken = new Result<>();
        Gamebase.addMapping(activity, "facebook", taken::set);
        facebookSignsIn("fb-3");
        // The sign-in ran and the server found fb-3 held by otherId.
        assertEquals(3302, taken.code());
        ForcingMappingTicket ticket = ForcingMappingTicket.from(taken.error);

        // changeLogin: the ticket logs in as the user who holds the IdP account.
        Result<AuthToken> changed = new Result<>();
        // changeLogin uses the ticket in place of a new sign-in; no Facebook screen is answered
        // here.
        Gamebase.changeLogin(activity, ticket, changed::set);
        assertNull(changed.await().error);
        assertEquals(otherId, Gamebase.getUserID());
        assertEquals("facebook", Gamebase.getLastLoggedInProvider());

        // Back as the guest, the key moves fb-3 over through a new Facebook sign-in.
        Result<Object> logoutAgain = new Result<>();
        Gamebase.logout(activity, logoutAgain::set);
        logoutAgain.await();
        String me = login("guest").getUserId();
        Result<AuthToken> again = new Result<>();
        Gamebase.addMapping(activity, "facebook", again::set);
        facebookSignsIn("fb-3");
        assertEquals(3302, again.code());
        Result<AuthToken> forced = new Result<>();
        // Only the key from the new 3302 error is passed with the provider name, so Gamebase needs
        // another Facebook sign-in to get the account.
        Gamebase.addMappingForcibly(activity, ForcingMappingTicket.from(again.error).forcingMappingKey, "facebook", forced::set);
        // This second fb-3 sign-in answers the screen that the keyed call opened.
        facebookSignsIn("fb-3");
        assertNull(forced.await().error);
        assertEquals(me, forced.data.getUserId());
        assertTrue(Gamebase.getAuthMappingList().contains("facebook"));
    }

    @Test
    public void serverKickOutAndError3011LogOutWithTheLoggedOutEvent() throws Exception {
        List<GamebaseEventMessage> events = new ArrayList<>();
        // Every event Gamebase sends is added to events, where the test reads its category and
        // data.
        Gamebase.addEventHandler(events::add);
        // The server no longer takes the token: the heartbeat that follows the login logs out.
        server.on("heartbeat", r -> {
            throw new GameServer.Failure(-4010003, "The token is no longer valid");
        });
        login("guest");
        // The logout follows the heartbeat, not the login callback, so the test polls until an
        // event arrives.
        waitFor(() -> !events.isEmpty());
        // The forced logout is announced exactly once.
        assertEquals(1, events.size());
        assertEquals("loggedOut", events.get(0).getCategory());
        assertTrue(Gamebase.getUserID() == null || Gamebase.getUserID().isEmpty());

        // Heartbeats answer with an empty object again, so the next session stays up.
        server.on("heartbeat", r -> new JSONObject());
        login("guest");
        // The list is cleared after the login, so only the errors reported next are counted.
        events.clear();
        // Both errors are reported back to back. 3012 brings no logout, so the single event comes
        // from 3011 and carries its message.
        GamebaseLogoutManager.notifyLoggedOutByError(new GamebaseException("test", 3012, "not a logout"));
        GamebaseLogoutManager.notifyLoggedOutByError(new GamebaseException("test", 3011, "kicked"));
        waitFor(() -> !events.isEmpty());
        assertEquals(1, events.size());
        assertTrue(events.get(0).getData().contains("kicked"));
        assertTrue(Gamebase.getUserID() == null || Gamebase.getUserID().isEmpty());
    }

    @Test
    public void withdrawEndsTheAccountAndAlreadyWithdrawnCountsAsSuccess() throws Exception {
        String first = login("guest").getUserId();
        Result<Object> withdraw = new Result<>();
        Gamebase.withdraw(activity, withdraw::set);
        // withdraw answers 0 and ends the session.
        assertEquals(0, withdraw.code());
        assertTrue(Gamebase.getUserID() == null || Gamebase.getUserID().isEmpty());
        // A guest login on the same installation now gets a new user, which a plain logout does
        // not cause.
        assertNotEquals(first, login("guest").getUserId());

        // From here the server answers withdraw with -4100401.
        server.on("withdraw", r -> {
            throw new GameServer.Failure(-4100401, "already withdrawn");
        });
        Result<Object> already = new Result<>();
        // Even with that failure in place, withdrawImmediately answers 0.
        Gamebase.TemporaryWithdrawal.withdrawImmediately(activity, already::set);
        assertEquals(0, already.code());

        // A login while logged in is refused, so this success shows the call above also ended the
        // session.
        login("guest");
        server.on("withdraw", r -> {
            throw new GameServer.Failure(-4100999, "refused");
        });
        Result<Object> refused = new Result<>();
        Gamebase.withdraw(activity, refused::set);
        // Any other failure reaches the callback with the server's own code.
        assertEquals(-4100999, refused.code());
        // A refused withdraw leaves the user ID in place.
        assertNotNull(Gamebase.getUserID());
    }

    @Test
    public void temporaryWithdrawalIsRequestedAndCancelled() throws Exception {
        login("guest");
        Result<TemporaryWithdrawalInfo> request = new Result<>();
        Gamebase.TemporaryWithdrawal.requestWithdrawal(activity, request::set);
        assertNull(request.await().error);
        // The grace period date is compared with the current epoch milliseconds, so it must lie in
        // the future.
        assertTrue(request.data.getGracePeriodDate() > System.currentTimeMillis());

        Result<Object> cancel = new Result<>();
        Gamebase.TemporaryWithdrawal.cancelWithdrawal(activity, cancel::set);
        assertEquals(0, cancel.code());
        Result<Object> cancelAgain = new Result<>();
        Gamebase.TemporaryWithdrawal.cancelWithdrawal(activity, cancelAgain::set);
        // A second cancel, with nothing left to cancel, fails with -4100402.
        assertEquals(-4100402, cancelAgain.code());
    }

    @Test
    public void transferAccountMovesTheUserToAnotherInstallation() throws Exception {
        Result<AuthToken> first = new Result<>();
        // The user is made from a Facebook credential, so it holds a facebook mapping before any
        // transfer.
        Gamebase.login(activity, facebookCredential("fb-7"), first::set);
        String me = first.await().data.getUserId();
        Result<TransferAccountInfo> issued = new Result<>();
        // Issue and query take only a callback and act on the current session.
        Gamebase.issueTransferAccount(issued::set);
        TransferAccountInfo.Account account = issued.await().data.getAccount();
        Result<TransferAccountInfo> queried = new Result<>();
        Gamebase.queryTransferAccount(queried::set);
        // Query must return an account equal to the one issued.
        assertEquals(account, queried.await().data.getAccount());

        Result<TransferAccountInfo> badPassword = new Result<>();
        Gamebase.renewTransferAccount(new TransferAccountRenewConfiguration(RenewalModeType.MANUAL,
                RenewalTargetType.PASSWORD, null, "no spaces"), badPassword::set);
        // A password with spaces is refused with code 3, before the valid renewal.
        assertEquals(3, badPassword.code());
        Result<TransferAccountInfo> renewed = new Result<>();
        Gamebase.renewTransferAccount(new TransferAccountRenewConfiguration(RenewalModeType.MANUAL,
                RenewalTargetType.PASSWORD, null, "s3cret!"), renewed::set);
        // The renewed password is the one the transfer uses below.
        assertEquals("s3cret!", renewed.await().data.getAccount().getPassword());

        // Another installation: a new guest, then the transfer logs it in as the first user.
        Result<Object> logout = new Result<>();
        Gamebase.logout(activity, logout::set);
        logout.await();
        // Removing guest_uuid makes the next guest login a new user, as on another installation.
        PreferencesUtil.Store.remove("guest_uuid");
        assertNotEquals(me, login("guest").getUserId());
        Result<AuthToken> moved = new Result<>();
        // The account ID and the renewed password move the session to the first user.
        Gamebase.transferAccountWithIdPLogin(account.getId(), "s3cret!", moved::set);
        assertNull(moved.await().error);
        assertEquals(me, Gamebase.getUserID());
        // After the transfer the last provider reads guest, and guest follows facebook in the
        // first user's mapping list.
        assertEquals("guest", Gamebase.getLastLoggedInProvider());
        assertEquals(Arrays.asList("facebook", "guest"), Gamebase.getAuthMappingList());
    }

    @Test
    public void bannedUserSeesTheBanPopupAndBanInfo() throws Exception {
        String me = login("guest").getUserId();
        Result<Object> logout = new Result<>();
        Gamebase.logout(activity, logout::set);
        logout.await();
        // The server now bans this guest user; the logout before it lets the login run again.
        server.state.put("accounts.banned", Collections.singleton(me));

        Result<AuthToken> banned = new Result<>();
        Gamebase.login(activity, "guest", banned::set);
        // The ban shows as an AlertDialog, since popups were enabled in start(). The test waits
        // until the dialog exists.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        // While the popup is open, the login callback has not yet been called.
        assertEquals(0, banned.calls);
        // Clicking the positive button closes the popup and releases the callback with code 7.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(7, banned.code());
        // getBanInfo returns the ban that the failed login met: its user and its message.
        BanInfo ban = Gamebase.getBanInfo();
        assertEquals(me, ban.getUserId());
        assertEquals("Banned for cheating", ban.getMessage());
    }
}
