/*
 * Covers terms, contact and community flows through the public Gamebase entry points, using
 * server.state and server.on to read and shape the server's side. Terms shown before login keep
 * the agreement sent by the page's termsclose redirect and hand it over once login runs;
 * queryTerms and updateTerms then read and change it. Contact URLs are built by ContactUrlHelper
 * from the cs type, the system info and an optional ContactConfiguration, and they gain a ticket
 * only after login. Community opens a forced URL in a popup sized from the window, and reports
 * failures through its callback when the URL parts are unusable.
 */
package webviewjobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static jobsupport.JobSupport.login;
import static jobsupport.JobSupport.popups;
import static jobsupport.JobSupport.waitFor;

import android.content.Intent;
import android.net.Uri;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.GamebaseCore;
import com.pridalio.android.gamebase.analyticsimpl.ContactUrlHelper;
import com.pridalio.android.gamebase.GamebaseSystemInfo;
import com.pridalio.android.gamebase.base.data.GamebaseDataContainer;
import com.pridalio.android.gamebase.community.CommunityConfiguration;
import com.pridalio.android.gamebase.contact.ContactConfiguration;
import com.pridalio.android.gamebase.terms.GamebaseTermsConfiguration;
import com.pridalio.android.gamebase.terms.data.GamebaseQueryTermsResult;
import com.pridalio.android.gamebase.terms.data.GamebaseTermsContent;
import com.pridalio.android.gamebase.terms.data.GamebaseUpdateTermsConfiguration;
import com.pridalio.android.gamebase.webview.GamebasePopupWebView;
import com.pridalio.android.gamebase.webview.WebViewActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.URLEncoder;
import java.util.Collections;
import java.util.Map;

import jobsupport.JobSupport;

/** Terms, contact and community through Gamebase.*, against the game server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TermsContactJobsTest extends JobSupport.ServerJobs {
    /**
     * Builds the redirect the terms page sends when it closes. The agreement list for content 1 is
     * JSON, URL-encoded so that its braces, quotes and commas travel as a single queryterms value.
     */
    private String termsRedirect(boolean agreed) throws Exception {
        String contents = new JSONObject().put("contents", new JSONArray()
                .put(new JSONObject().put("termsContentSeq", 1).put("agreed", agreed))).toString();
        return "gamebase://termsclose?agreepush=true&showtermsflag=false&termsseq=1&termsversion=1.0&queryterms="
                + URLEncoder.encode(contents, "utf-8");
    }

    @Test
    public void termsAreShownAgreedBeforeLoginAndSentAtLogin() throws Exception {
        JobSupport.Result<GamebaseDataContainer> shown = new JobSupport.Result<>();
        // The terms view is opened before any login has taken place.
        Gamebase.Terms.showTermsView(activity, GamebaseTermsConfiguration.newBuilder().setForceShow(true).build(), shown::set);
        waitFor(() -> popups(activity).size() == 1);
        GamebasePopupWebView popup = popups(activity).get(0);
        assertTrue(shadowOf(popup.getWebView()).getLastLoadedUrl().startsWith("http://127.0.0.1/terms/"));
        // isShowingTermsView is true while the terms popup is on screen.
        assertTrue(Gamebase.Terms.isShowingTermsView());

        // The page's agreement redirect: kept until login, then the view closes.
        assertTrue(popup.handleUrl(popup.getWebView(), termsRedirect(true)));
        // The callback data is reparsed as JSON. agreePush comes back as the string "true", taken
        // from the agreepush parameter of the redirect.
        JSONObject result = new JSONObject(shown.await().data.toString());
        assertTrue(result.getBoolean("isTermsUIOpened"));
        assertEquals("true", result.getString("agreePush"));
        // Both the popup and the isShowingTermsView flag must clear after the redirect.
        waitFor(() -> popups(activity).isEmpty() && !Gamebase.Terms.isShowingTermsView());

        login(activity);
        // The key terms.agreed plus the user id appearing in server.state shows the agreement kept
        // before login was sent once login ran.
        waitFor(() -> server.state.containsKey("terms.agreed." + Gamebase.getUserID()));
        JobSupport.Result<GamebaseQueryTermsResult> query = new JobSupport.Result<>();
        Gamebase.Terms.queryTerms(activity, query::set);
        GamebaseQueryTermsResult terms = query.await().data;
        // queryTerms returns what was agreed before login: termsSeq 1 with its content marked
        // agreed.
        assertEquals(1, terms.getTermsSeq());
        assertTrue(terms.getContents().get(0).getAgreed());

        JobSupport.Result<Object> update = new JobSupport.Result<>();
        // Setting content 1 to false through updateTerms is then read back by a fresh queryTerms.
        Gamebase.Terms.updateTerms(activity, GamebaseUpdateTermsConfiguration.newBuilder(1, "1.0",
                Collections.singletonList(new GamebaseTermsContent(1, false))).build(), update::set);
        assertEquals(0, update.code());
        JobSupport.Result<GamebaseQueryTermsResult> again = new JobSupport.Result<>();
        Gamebase.Terms.queryTerms(activity, again::set);
        assertFalse(again.await().data.getContents().get(0).getAgreed());

        // A server answer without "terms" still calls back, with an error.
        server.on("queryTerms", request -> new JSONObject());
        JobSupport.Result<GamebaseQueryTermsResult> broken = new JobSupport.Result<>();
        Gamebase.Terms.queryTerms(activity, broken::set);
        assertEquals(6999, broken.code());
    }

    @Test
    public void contactUrlCarriesTheTicketAndParameters() throws Exception {
        JobSupport.Result<String> guestUrl = new JobSupport.Result<>();
        // Before login the contact URL has no ticket, but it already carries the store code GG
        // from the system info.
        Gamebase.Contact.requestContactURL(guestUrl::set);
        Uri anonymous = Uri.parse(guestUrl.await().data);
        assertTrue(anonymous.toString().startsWith("http://127.0.0.1/cs/webview-app"));
        assertNull(anonymous.getQueryParameter("ticket"));
        assertEquals("GG", anonymous.getQueryParameter("storeCode"));

        login(activity);
        JobSupport.Result<String> url = new JobSupport.Result<>();
        // After login the user name and each additional parameter become query parameters. The
        // space in "s 1" is encoded in the URL, and getQueryParameter decodes it back.
        Gamebase.Contact.requestContactURL(ContactConfiguration.newBuilder().setUserName("Kim Lee")
                .setAdditionalParameters(Collections.<String, String>singletonMap("server", "s 1")).build(), url::set);
        Uri contact = Uri.parse(url.await().data);
        // The ticket is issued only after login, begins with stt-, and comes with purpose
        // openContact and the logged-in user's id.
        assertTrue(contact.getQueryParameter("ticket").startsWith("stt-"));
        assertEquals("openContact", contact.getQueryParameter("purpose"));
        assertEquals(Gamebase.getUserID(), contact.getQueryParameter("userId"));
        assertEquals("Kim Lee", contact.getQueryParameter("userName"));
        assertEquals("s 1", contact.getQueryParameter("server"));

        JobSupport.Result<Object> closed = new JobSupport.Result<>();
        // openContact opens the ticketed contact URL as the url extra of a WebViewActivity.
        Gamebase.Contact.openContact(activity, closed::set);
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getStringExtra("url").contains("ticket=stt-"));
    }

    @Test
    public void contactParametersFollowTheCsType() throws Exception {
        GamebaseSystemInfo info = GamebaseSystemInfo.getInstance();
        // The GAMEBASE cs type fills storeCode and osCode from the system info, while the other
        // accepted type gives an empty map.
        Map<String, String> gamebase = ContactUrlHelper.INSTANCE.buildContactParams("GAMEBASE", info, null);
        assertEquals("GG", gamebase.get("storeCode"));
        assertTrue(gamebase.containsKey("osCode"));
        assertTrue(ContactUrlHelper.INSTANCE.buildContactParams("TOAST", info, null).isEmpty());
        // Requests are allowed for both accepted types when a user and a token are given. GAMEBASE
        // with a null user is refused, and CUSTOM or an unknown type is refused even with both.
        assertTrue(ContactUrlHelper.INSTANCE.isContactRequestAllowed("GAMEBASE", "user", "token"));
        assertTrue(ContactUrlHelper.INSTANCE.isContactRequestAllowed("TOAST", "user", "token"));
        assertFalse(ContactUrlHelper.INSTANCE.isContactRequestAllowed("GAMEBASE", null, "token"));
        assertFalse(ContactUrlHelper.INSTANCE.isContactRequestAllowed("CUSTOM", "user", "token"));
        assertFalse(ContactUrlHelper.INSTANCE.isContactRequestAllowed("OTHER", "user", "token"));
    }

    @Test
    public void contactExtraDataWithAPlainPercentSignIsEncoded() throws Exception {
        // A lone percent sign must survive the round trip: the extra data goes out as URL-encoded
        // JSON, and decoding it gives back 50% off.
        ContactConfiguration configuration = ContactConfiguration.newBuilder()
                .setExtraData(Collections.<String, Object>singletonMap("sale", "50% off")).build();
        Map<String, String> params = ContactUrlHelper.INSTANCE.buildContactParams("GAMEBASE", GamebaseSystemInfo.getInstance(), configuration);
        assertEquals("50% off", new JSONObject(java.net.URLDecoder.decode(params.get("extraData"), "utf-8")).getString("sale"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void communityOpensItsForcedUrlInAPopup() throws Exception {
        JobSupport.Result<Object> refused = new JobSupport.Result<>();
        // An empty forced URL is reported through the callback with code 3.
        Gamebase.Community.openCommunity(activity, CommunityConfiguration.newBuilder().setForcedURL("").build(), refused::set);
        assertEquals(3, refused.code());

        JobSupport.Result<Object> closed = new JobSupport.Result<>();
        Gamebase.Community.openCommunity(activity, CommunityConfiguration.newBuilder()
                .setForcedURL("http://127.0.0.1/community").build(), closed::set);
        waitFor(() -> popups(activity).size() == 1);
        GamebasePopupWebView popup = popups(activity).get(0);
        assertEquals("http://127.0.0.1/community", shadowOf(popup.getWebView()).getLastLoadedUrl());
        // 80 % of the window's height, 1.85 times taller than wide (xhdpi: the size is in pixels once).
        int height = activity.getWindow().getDecorView().getHeight();
        // A 10 000 by 10 000 request is capped by the window. The height becomes 0.8 of the decor
        // height, and the width becomes that height over 1.85. For example, a 1000 px decor gives
        // 800 by about 432. The tolerance of 4 allows for rounding.
        kotlin.Pair<Integer, Integer> size = popup.calculatePopupSize(10_000, 10_000);
        assertEquals(0.8 * height, size.getSecond(), 4);
        assertEquals(0.8 * height / 1.85, size.getFirst(), 4);
        // A back press closes the popup, and the callback gets no error.
        popup.onBackPressed();
        assertNull(closed.await().error);
        assertTrue(popups(activity).isEmpty());
    }

    @Test
    public void communityUrlWithAnAdditionalUrlButNoBaseUrlFails() throws Exception {
        JobSupport.Result<String> url = new JobSupport.Result<>();
        // The core community object is called with a null first argument and only an additional
        // URL, and the failure comes back through the callback as code 6931.
        GamebaseCore.INSTANCE.getCommunity().requestCommunityURL(null,
                CommunityConfiguration.newBuilder().setAdditionalURL("/board").build(), url::set);
        assertEquals(6931, url.code());
    }
}
