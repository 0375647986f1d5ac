/*
 * Runs user sign-in for the app as one shared object. Requests are checked, a provider credential
 * is obtained through AuthProviderManager, and the server is called through the login, mapping,
 * logout, withdrawal and transfer clients. The resulting AuthToken and last provider are stored in
 * preferences and pushed to AuthCallback listeners. initialize must run first, because it creates
 * the provider manager, the clients, the token and the loading overlay. Most public entry points
 * wrap the caller's callback so that each completion clears the shared in-progress flag and
 * records the last exception. pendingLoginCheck carries a hint from a failed mapping into the next
 * mapping call.
 */
package com.pridalio.android.gamebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.pridalio.android.gamebase.auth.AuthProviderManager;
import com.pridalio.android.gamebase.auth.data.AuthGamebaseToken;
import com.pridalio.android.gamebase.auth.data.AuthToken;
import com.pridalio.android.gamebase.auth.data.BanInfo;
import com.pridalio.android.gamebase.auth.data.TemporaryWithdrawalInfo;
import com.pridalio.android.gamebase.auth.logout.LogoutImpl;
import com.pridalio.android.gamebase.auth.logout.Logoutable;
import com.pridalio.android.gamebase.auth.mapping.data.ForcingMappingTicket;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountInfo;
import com.pridalio.android.gamebase.auth.transfer.data.TransferAccountRenewConfiguration;
import com.pridalio.android.gamebase.auth.withdrawal.AuthWithdraw;
import com.pridalio.android.gamebase.auth.withdrawal.TemporaryWithdrawable;
import com.pridalio.android.gamebase.auth.withdrawal.Withdrawable;
import com.pridalio.android.gamebase.authcallback.AuthCallback;
import com.pridalio.android.gamebase.authcallback.AuthCallbackBase;
import com.pridalio.android.gamebase.authlogin.AuthLoginApi;
import com.pridalio.android.gamebase.authlogin.AuthLoginImpl;
import com.pridalio.android.gamebase.authmapping.MappingApi;
import com.pridalio.android.gamebase.authmapping.MappingApiImpl;
import com.pridalio.android.gamebase.authtransfer.TransferAccountApi;
import com.pridalio.android.gamebase.authtransfer.TransferAccountService;
import com.pridalio.android.gamebase.ban.BanHandler;
import com.pridalio.android.gamebase.base.GamebaseError;
import com.pridalio.android.gamebase.base.GamebaseException;
import com.pridalio.android.gamebase.base.JsonUtil;
import com.pridalio.android.gamebase.base.PreferencesUtil;
import com.pridalio.android.gamebase.base.ValueObject;
import com.pridalio.android.gamebase.base.auth.AuthProviderProfile;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.exceptions.GamebaseErrors;
import com.pridalio.android.gamebase.exceptions.Validator;
import com.pridalio.android.gamebase.idp.IdpLoginConfiguration;
import com.pridalio.android.gamebase.idp.IdpLoginCredential;
import com.pridalio.android.gamebase.launching.data.LaunchingInfo;
import com.pridalio.android.gamebase.launching2.BaseLaunchingInfoListener;
import com.pridalio.android.gamebase.loading.LoadingOverlay;
import com.pridalio.android.gamebase.support.TextUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.json.JSONException;

/**
 * Holds the session state for the whole process and listens for launching updates. Each public
 * call reads the current user id and access token from the in-memory AuthToken, not from
 * preferences, except loginToLastLoggedInProvider, which can fall back to the stored token.
 */
public final class GamebaseAuthImpl extends BaseLaunchingInfoListener {

    /**
     * Created by initialize. The provider getters and onLaunchingInfoUpdate return early while it
     * is null, but the login, mapping and logout flows use it directly, so they need initialize to
     * have succeeded.
     */
    private AuthProviderManager providerManager;
    
    /**
     * This and the client fields down to transferClient are all built in initialize on the same
     * web socket, server API version and app id. withdrawalClient and temporaryWithdrawalClient
     * both refer to one AuthWithdraw object.
     */
    private AuthLoginApi loginClient;
    
    private MappingApi mappingClient;
    
    private Logoutable logoutClient;
    
    private Withdrawable withdrawalClient;
    
    private TemporaryWithdrawable temporaryWithdrawalClient;
    
    private TransferAccountApi transferClient;

    /**
     * The in-memory session. setAuthToken never leaves it null, and getOrCreateAuthToken fills it
     * lazily. isLoggedIn is true only when its user id is non-empty.
     */
    private AuthToken authToken;
    
    /**
     * A copy-on-write set, so listeners can be added or removed while notifyLoginListeners
     * iterates without a concurrent-modification error. Adding an equal listener twice keeps one
     * entry.
     */
    private Set<AuthCallbackBase> authListeners = new CopyOnWriteArraySet<>();
    
    /**
     * Guards the login, mapping and removeMapping flows, which answer with error 3010 while it is
     * set. It is read and written only through the synchronized accessors. markLoginInProgress
     * sets it, and finishCallback or finishAuthCall clears it on every wrapped completion.
     */
    private boolean loginInProgress;
    
    /**
     * Overwritten on every wrapped completion, with null on success. getBanInfo builds its result
     * from it.
     */
    private GamebaseException lastAuthException;
    
    /**
     * Set to true when addMappingWithCredential fails with code 3302. The next
     * addMappingWithProvider or addMappingForciblyWithLogin clears it and may log the provider out
     * before mapping.
     */
    private boolean pendingLoginCheck = false;
    
    private BanHandler banHandler = new BanHandler();
    
    /**
     * Mirrors the preference "auth_last_logged_in_provider". initialize loads it, and
     * setLastLoggedInProvider is the only writer afterwards.
     */
    private String lastLoggedInProvider;
    
    /**
     * Mirrors the preference "auth_last_logged_in_third_idp_code". It changes only to a non-empty
     * value in setLastLoggedInProvider, or to null in clearLastLoggedInThirdIdPCode.
     */
    private String lastLoggedInThirdIdPCode;

    /**
     * Set by initialize. When false, handleBanInfo skips the ban UI and reports the error at once.
     */
    private boolean showBanInfo;

    /**
     * Created in initialize. The show and hide helpers call it without a null check.
     */
    private LoadingOverlay loadingIndicator;

    private GamebaseAuthImpl() {
    }

    /**
     * Every caller gets the same object. It holds no provider manager or clients until initialize
     * has run.
     */
    public static GamebaseAuthImpl getInstance() {
        return InstanceHolder.instance;
    }

    // Lazily created singleton holder
    private static class InstanceHolder {
        private static final GamebaseAuthImpl instance = new GamebaseAuthImpl();
    }

    /**
     * Goes through getOrCreateAuthToken, so it works before initialize and after a clear,
     * returning whatever the empty token holds.
     */
    public String getUserId() {
        return getOrCreateAuthToken().getUserId();
    }

    
    public String getLastLoggedInProvider() {
        return lastLoggedInProvider;
    }

    
    public String getLastLoggedInThirdIdPCode() {
        return lastLoggedInThirdIdPCode;
    }


    
    public String getAccessToken() {
        return getOrCreateAuthToken().getAccessToken();
    }

    
    /**
     * Reflects only the most recent wrapped completion. Any later successful call stores a null
     * exception, and this then returns null.
     */
    public BanInfo getBanInfo() {
        GamebaseException e = getLastAuthException();
        if (e == null) {
            Logger.w("GamebaseAuth", "getBanInfo() : null");
            return null;
        }

        // A null result from BanInfo.from is logged the same way as a missing exception, and null
        // is returned.
        BanInfo uiBanInfo = BanInfo.from(e);
        if (uiBanInfo == null) {
            Logger.w("GamebaseAuth", "getBanInfo() : null");
        }
        return uiBanInfo;
    }

    
    public List<String> getAuthMappingInfoKeyList() {
        return getOrCreateAuthToken().getAuthMappingInfoKeyList();
    }


    /**
     * Every mapping, logout, withdrawal and transfer entry point gates on this. A token with a
     * null or empty user id counts as logged out.
     */
    public boolean isLoggedIn() {
        String userId = getOrCreateAuthToken().getUserId();
        return !TextUtil.isEmptyOrNull(userId);
    }

    
    /**
     * No null check is made here. notifyLoginListeners only calls listeners that are AuthCallback
     * instances.
     */
    public void addAuthListener(AuthCallbackBase listener) {
        
        authListeners.add(listener);
    }

    
    public void removeAuthListener(AuthCallbackBase listener) {
        
        authListeners.remove(listener);
    }

    
    public void clearAuthListeners() {
        authListeners.clear();
    }


    
    /**
     * Checks run in this order: credential, provider name, already logged in, token-login branch,
     * in-progress flag, configuration. On success the work goes on to loginWithIdPCredential. Each
     * early failure goes through the wrapped callback, so the in-progress flag is cleared and the
     * exception is recorded.
     */
    public void login(@NonNull final Activity activity, final IdpLoginCredential providerCredential, final GamebaseDataCallback<AuthToken> callback) {

        // Wrapping first means every early return below completes through finishAuthCall, even
        // those before markLoginInProgress.
        final GamebaseDataCallback loginCallback = wrapDataCallback(callback);

        if (providerCredential == null) {
            Logger.w("GamebaseAuth", "login() failed : 'providerCredential' is null'");
            GamebaseException e = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseAuth", 3, "'providerCredential' is null");
            loginCallback.onCallback(null, e);
            return;
        }

        final String providerName = providerCredential.getProviderName();

        if (TextUtil.isEmptyOrNull(providerName)) {
            Logger.w("GamebaseAuth", "login() failed : 'providerName' is not exist'");
            GamebaseException e = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseAuth", 3, "'providerName' is empty'");
            loginCallback.onCallback(null, e);
            return;
        }

        Logger.d("GamebaseAuth", "login(" + providerName + ")");

        // For example, a logged-in user whose credential holds ignore_already_logged_in = true
        // gets canLoginToIdP = true. The same user without that param gets error 3201. A
        // logged-out user is always allowed.
        final boolean isLoggedIn = isLoggedIn();
        final boolean isAlreadyLoggedInAllowed = isAlreadyLoggedInAllowed(providerCredential);
        final boolean canLoginToIdP = (!isLoggedIn || isAlreadyLoggedInAllowed);

        if (!canLoginToIdP) {
            GamebaseException e = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseAuth", 3201, "You are already logged in.");
            
            loginCallback.onCallback(null, e);
            return;
        }
        
        // A credential that carries a server access token becomes a token login. The unwrapped
        // callback is passed because loginForLastLoggedIn wraps it itself. forceLogout is false,
        // so a logged-in user in ignore mode keeps the session if that login fails.
        if (providerCredential.hasParam("gamebase_access_token")) { 
            final boolean forceLogout = false;
            loginForLastLoggedIn(activity, providerCredential, forceLogout, callback);
            return;
        }

        // This check comes after the already-logged-in test, so a logged-in caller without ignore
        // mode gets 3201 even while another call is running.
        if (isLoginInProgress()) {
            Logger.e("GamebaseAuth", "Previous login process is not finished. Try to login after that previous one is finished.");
            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 3010);
            loginCallback.onCallback(null, e);
            return;
        }

        // The flag is set before the configuration lookup, and the 3202 error path clears it again
        // through the wrapped callback.
        markLoginInProgress();

        final IdpLoginConfiguration config = providerManager.getConfiguration(providerName);
        if (config == null) {
            String message = "IdP info(" + providerName + ") is not exist! " +
                "Check build module or Gamebase console.";
            Logger.w("GamebaseAuth", "Invalid provider initSettings: " + message);
            final GamebaseException e = GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.GamebaseAuth", 3202, message);
            loginCallback.onCallback(null, e);
            return;
        }

        loginWithIdPCredential(activity, config, providerCredential, loginCallback);
    }


    
    /**
     * Logs in again with a stored server token instead of an interactive provider login. Both
     * public routes reach here: login() when the credential has gamebase_access_token, and
     * loginToLastLoggedInProvider with forceLogout true. The flag is marked before the params are
     * checked, and each early error clears it through the wrapped callback.
     */
    private void loginForLastLoggedIn(@NonNull final Activity activity, final IdpLoginCredential providerCredential, final boolean forceLogout, final GamebaseDataCallback<AuthToken> callback) {
        
        Logger.d("GamebaseAuth", "loginForLastLoggedIn()");

        final GamebaseDataCallback loginCallback = wrapDataCallback(callback);

        if (isLoginInProgress()) {
            Logger.e("GamebaseAuth", "Previous authentication process is not finished. " +
                "Try to login after that previous one is finished.");
            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 3010);
            loginCallback.onCallback(null, e);
            return;
        }

        markLoginInProgress();

        // Both params are cast to String, so a non-String value throws ClassCastException rather
        // than reaching the empty checks.
        final String providerName = (String) providerCredential.getParam("provider_name");
        final String accessToken = (String) providerCredential.getParam("gamebase_access_token");

        if (TextUtil.isEmptyOrNull(providerName)) {
            GamebaseException e = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseAuth", 3, "'providerName' is empty'");
            loginCallback.onCallback(null, e);
            return;
        }

        if (TextUtil.isEmptyOrNull(accessToken)) {
            GamebaseException e = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseAuth", 3, "'accessToken' is empty");
            loginCallback.onCallback(null, e);
            return;
        }

        Logger.v("GamebaseAuth", "providerName: " + providerName);
        Logger.v("GamebaseAuth", "accessToken: " + maskSecret(accessToken));

        // Providers that cannot log in with a stored token are rejected with 3002 before any
        // request is sent.
        if (!providerManager.supportsLastLoggedIn(providerName)) {
            GamebaseException e = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseAuth", 3002,
                "This provider(" + providerName + ") does not support the loginForLastLoggedIn.\n" +
                "Please call Gamebase.login(\"" + providerName + "\").");
            
            loginCallback.onCallback(null, e);
            return;
        }

        // These extras and the sub code below were stored by the last successful
        // loginWithIdPCredential. A JSON read failure is only logged, and the request goes out
        // with null extras.
        Map<String, Object> extraParamMap = null;
        try {
            extraParamMap = PreferencesUtil.Store.getJsonMap("authExtraParams");
        } catch (JSONException e) {
            Logger.d("GamebaseAuth", e.toString());
        }

        String subLoginType = PreferencesUtil.Store.getString("gamebase_sub_code",null);

        // The credential params are checked for show_loading_animation, so a false value there
        // keeps the overlay hidden.
        showLoadingIfNeeded(loadingIndicator, activity, providerCredential.getParams());

        // Success stores the session and reports it. Every failure goes through onComplete, whose
        // flags from the login client decide how much local state onLastLoggedInLoginFailed
        // clears.
        final AuthLoginApi.TokenLoginCallback tokenLoginCallback = new AuthLoginApi.TokenLoginCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                hideLoadingOverlay(loadingIndicator);

                // The third IdP code passed here is the one already stored.
                // setLastLoggedInProvider writes only non-empty codes, so a null value leaves the
                // stored one as it is.
                saveAuthSession(providerName, authToken, getLastLoggedInThirdIdPCode());
                loginCallback.onCallback(authToken, null);
            }

            
            @Override
            public void onComplete(AuthToken authToken, GamebaseException error, boolean shouldClearAuthToken, boolean shouldResetLastLoggedInProvider) {
                hideLoadingOverlay(loadingIndicator);

                onLastLoggedInLoginFailed(activity, providerName, authToken, error,
                    providerCredential, forceLogout, shouldClearAuthToken, shouldResetLastLoggedInProvider,
                    loginCallback);
            }
        };

        // Two tokens are sent: getAccessToken() is the in-memory session token, which may be empty
        // after initialize, and accessToken is the one from the credential, possibly read from
        // preferences.
        loginClient.requestTokenLogin(
            providerName, getAccessToken(), accessToken, subLoginType, extraParamMap,
            tokenLoginCallback
        );
    }

    /**
     * error is dereferenced at once, so the login client must pass a non-null error to onComplete.
     * Codes 110 and 101 return at once with the given token, with no session cleanup and no
     * provider logout.
     */
    private void onLastLoggedInLoginFailed(final Activity activity, final String providerName, AuthToken authToken, GamebaseException error, final IdpLoginCredential providerCredential, final boolean forceLogout, final boolean shouldClearAuthToken, final boolean shouldResetLastLoggedInProvider, @NonNull final GamebaseDataCallback<AuthToken> callback) {
        final int code = error.getCode();

        Logger.d("GamebaseAuth", "onLastLoggedInLoginFailed, exception.code=" + code);

        switch (code) {
            case 110:
            case 101: {
                callback.onCallback(authToken, error);
                return;
            }
            default:
                break;
        }

        // isLoggedInIgnorable needs both a non-empty current user id and ignore_already_logged_in
        // = true on the credential.
        final boolean ignoreAlreadyLoggedIn = isLoggedInIgnorable(providerCredential);

        // forceLogout is true only from loginToLastLoggedInProvider, so that path always cleans
        // up. A direct login token login under ignore_already_logged_in, by a logged-in user,
        // leaves the session untouched.
        if (forceLogout || !ignoreAlreadyLoggedIn) {
            Logger.d("GamebaseAuth", "shouldClearAuthToken: " + shouldClearAuthToken);
            if (shouldClearAuthToken) {
                Logger.d("GamebaseAuth", "Reset AuthToken to null.");
                clearAuthToken();
            }

            Logger.d("GamebaseAuth", "shouldResetLastLoggedInProvider: " + shouldResetLastLoggedInProvider);
            if (shouldResetLastLoggedInProvider) {
                Logger.d("GamebaseAuth", "Reset last logged in provider to null.");

                setLastLoggedInProvider(null, null);
            }

            Logger.d("GamebaseAuth", "Try to logout (" + providerName + ")");
            providerManager.logout(activity, providerName, null);
        }

        // Code 7 goes to handleBanInfo, which reports null instead of authToken. Every other code
        // reports the token given by the login client.
        if (code == 7) {
            handleBanInfo(activity, error, callback);
        } else {
            callback.onCallback(authToken, error);
        }
    }

    
    /**
     * Only the mapping list is copied into the current token, so the user id and access token stay
     * as they are. The provider logout has no result callback, so its failure is not reported.
     */
    private void updateMappingListAndLogout(@NonNull final Activity activity, @NonNull final String providerName, @NonNull final AuthToken authToken) {
        getOrCreateAuthToken().setAuthMappingList(authToken.getAuthMappingList());

        providerManager.logout(activity, providerName, null);
    }


    
    /**
     * Builds a token-login credential from the stored provider name and server token, then calls
     * loginForLastLoggedIn with forceLogout set to true. On failure the session is cleaned as the
     * login client directs even in ignore mode.
     */
    public void loginToLastLoggedInProvider(@NonNull final Activity activity, Map<String, Object> additionalProviderInfo, final GamebaseDataCallback<AuthToken> callback) {
        
        
        final String providerName = getLastLoggedInProvider();

        
        // Right after initialize the in-memory token is a fresh AuthToken, so the persisted token
        // JSON is read as a fallback. loadGamebaseToken never returns null, so the
        // getAccessToken() call on it is always made.
        String accessToken = getAccessToken();

        
        
        
        if (TextUtil.isEmptyOrNull(accessToken)) {
            
            accessToken = loadGamebaseToken().getAccessToken();
        }

        Logger.i("GamebaseAuth", "providerName: " + providerName);
        Logger.i("GamebaseAuth", "accessToken: " + maskSecret(accessToken));

        // The provider is checked before the token: a missing provider gives 3103, and a missing
        // token gives 3102. Both errors are wrapped so that the flag and last exception are
        // updated.
        if (TextUtil.isEmptyOrNull(providerName)) {
            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 3103);
            wrapDataCallback(callback).onCallback(null, e);
            return;
        }

        if (TextUtil.isEmptyOrNull(accessToken)) {
            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 3102);
            wrapDataCallback(callback).onCallback(null, e);
            return;
        }

        Map<String, Object> providerParams = new HashMap<>();
        providerParams.put("provider_name", providerName);
        providerParams.put("gamebase_access_token", accessToken);
        
        // putAll runs after the two keys are set, so additionalProviderInfo can override
        // provider_name or gamebase_access_token.
        if (additionalProviderInfo != null) {
            providerParams.putAll(additionalProviderInfo);
        }
        final boolean forceLogout = true;
        IdpLoginCredential credential = new IdpLoginCredential(providerParams);
        
        loginForLastLoggedIn(activity, credential, forceLogout, callback);
    }

    
    /**
     * Maps another provider onto the logged-in user with a ready credential. The configuration is
     * looked up before the in-progress check but tested after markLoginInProgress, so a 3202 error
     * still clears the flag through the wrapper.
     */
    public void addMapping(@NonNull Activity activity, @NonNull IdpLoginCredential providerCredential, GamebaseDataCallback<AuthToken> callback) {
        String providerName = providerCredential.getProviderName();

        Logger.d("GamebaseAuth", "addMapping with IdP Credential(" + providerName + ")");

        final GamebaseDataCallback addMappingCallback = wrapDataCallback(callback);
        if (!isLoggedIn()) {
            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 2);
            addMappingCallback.onCallback(null, e);
            return;
        }

        if (TextUtil.isEmptyOrNull(providerName)) {
            Logger.e("GamebaseAuth", "providerName is needed");
            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 3);
            addMappingCallback.onCallback(null, e);
            return;
        }

        // The user id and token are read once here and passed down, so the request uses the
        // session as it stood at call time.
        String currentUserId = getOrCreateAuthToken().getUserId();
        String accessToken = getAccessToken();

        Validator.validateNotNull(currentUserId, "userId");
        Validator.validateNotNull(accessToken, "accessToken");

        Logger.v("GamebaseAuth", "userId: " + (currentUserId == null ? "null" : currentUserId));
        Logger.v("GamebaseAuth", "accessToken: " + maskSecret(accessToken));

        IdpLoginConfiguration config = providerManager.getConfiguration(providerName);

        if (isLoginInProgress()) {
            Logger.e("GamebaseAuth", "Previous login process is not finished. " +
                "Try to login after that previous one is finished.");

            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 3010);
            addMappingCallback.onCallback(null, e);
            return;
        }

        markLoginInProgress();

        if (config == null) {
            GamebaseException e = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseAuth", 3202,
                "IdP info(" + providerName + ") is not exist! Check build module or Gamebase console.");
            addMappingCallback.onCallback(null, e);
            return;
        }

        addMappingWithCredential(activity, providerName, currentUserId, accessToken, config, providerCredential, addMappingCallback);
    }


    
    /**
     * Unlike addMapping, this variant first runs an interactive provider login through
     * loginWithProviderInfo, and onProviderLoginResult then maps the resolved credential.
     * providerName is used without an empty check.
     */
    public void addMappingWithProvider(@NonNull Activity activity, @NonNull String providerName, Map<String, Object> providerInfo, GamebaseDataCallback<AuthToken> callback) {
        Logger.d("GamebaseAuth", "addMapping(" + providerName + ")");

        final GamebaseDataCallback mappingCallback = wrapDataCallback(callback);
        if (!isLoggedIn()) {
            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 2);
            mappingCallback.onCallback(null, e);
            return;
        }

        final String currentUserId = getOrCreateAuthToken().getUserId();
        final String accessToken = getAccessToken();

        Validator.validateNotNull(currentUserId, "userId");
        Validator.validateNotNull(accessToken, "accessToken");

        Logger.v("GamebaseAuth", "userId: " + (currentUserId == null ? "null" : currentUserId));
        Logger.v("GamebaseAuth", "accessToken: " + maskSecret(accessToken));

        if (isLoginInProgress()) {
            Logger.w("GamebaseAuth", "Previous login process is not finished. " +
                "Try to login after that previous one is finished.");

            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 3010);
            mappingCallback.onCallback(null, e);
            return;
        }

        markLoginInProgress();

        // The lambda captures the user id and token read above, so a provider logout before it
        // runs does not change what is sent.
        final Runnable mappingAction = () -> loginWithProviderInfo(activity, providerName, providerInfo, mappingCallback,
            currentUserId, accessToken);
        // A pending check is consumed once. When the target provider differs from the last
        // logged-in one, the IdP is logged out first and mapping runs after the logout, whatever
        // its result. When it matches, mapping runs at once.
        if (this.isPendingLoginCheck()) {
            setPendingLoginCheck(false);
            if (!providerName.equalsIgnoreCase(Gamebase.getLastLoggedInProvider())) {
                providerManager.logout(activity, providerName, exception -> {
                    runOnResult(mappingAction,  exception);
                });
            } else {
                mappingAction.run();
            }
        } else {
            mappingAction.run();
        }
    }


    
    /**
     * Shared by addMapping and the provider-login mapping path. The third IdP code from the
     * configuration is passed to createMappingCallback, and the outer callback adds overlay hiding
     * and failure cleanup around it.
     */
    private void addMappingWithCredential(@NonNull final Activity activity, @NonNull final String providerName, @NonNull final String currentUserId, @NonNull final String accessToken, @NonNull final IdpLoginConfiguration providerConfiguration, @NonNull final IdpLoginCredential providerLoginCredential, @NonNull final GamebaseDataCallback<AuthToken> callback) {
        final String thirdIdPCode = providerConfiguration.getThirdIdPCode();

        showLoadingIfNeeded(loadingIndicator, activity, providerLoginCredential.getParams());

        MappingApi.MappingCallback addCallback = createMappingCallback(providerName, thirdIdPCode, callback);
        
        mappingClient.addMappingWithCredential(currentUserId, accessToken, providerConfiguration, providerLoginCredential, new MappingApi.MappingCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                hideLoadingOverlay(loadingIndicator);
                addCallback.onSuccess(authToken);
            }

            
            @Override
            public void onError(AuthToken authToken, GamebaseException error) {
                hideLoadingOverlay(loadingIndicator);

                // Code 3302 only sets the pending check and keeps the provider logged in, so the
                // next mapping call can decide whether to log it out. Any other code, except 110
                // and 101, logs the provider out. Both cases notify GamebaseLogoutManager.
                if (error != null) {
                    int code = error.getCode();
                    if (code == 110 || code == 101) {
                        addCallback.onError(authToken, error);
                        return;
                    }

                    if (code == 3302) {
                        setPendingLoginCheck(true);
                    } else {
                        if (providerManager != null) {
                            providerManager.logout(activity, providerName, null);
                        }
                    }

                    GamebaseLogoutManager.notifyLoggedOutByError(error);
                }

                addCallback.onError(authToken, error);
            }
        });
    }


    
    /**
     * Forced mapping with a key and a ready credential. The user id and token are read and logged
     * before the login check, and only the checks after that decide whether the request is sent.
     */
    public void addMappingForciblyWithCredentialKey(@NonNull final Activity activity, @NonNull final IdpLoginCredential providerLoginCredential, @NonNull final String forcingMappingKey, final GamebaseDataCallback<AuthToken> callback) {
        final GamebaseDataCallback addMappingCallback = wrapDataCallback(callback);
        final String providerName = providerLoginCredential.getProviderName();

        Logger.d("GamebaseAuth", "addMappingForcibly with IdP Credential(" + providerName + ")");

        Logger.i("GamebaseAuth", "forcingMappingKey: " + forcingMappingKey);

        final String currentUserId = getOrCreateAuthToken().getUserId();
        final String accessToken = getAccessToken();

        Logger.i("GamebaseAuth", "userId: " + currentUserId);
        Logger.i("GamebaseAuth", "accessToken: " + maskSecret(accessToken));

        if (!isLoggedIn()) {
            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 2);
            addMappingCallback.onCallback(null, e);
            return;
        }

        if (TextUtil.isEmptyOrNull(providerName)) {
            Logger.e("GamebaseAuth", "providerName is needed");
            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 3);
            addMappingCallback.onCallback(null, e);
            return;
        }

        if (isLoginInProgress()) {
            Logger.e("GamebaseAuth", "Previous login process is not finished. " +
                "Try to login after that previous one is finished.");

            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 3010);
            addMappingCallback.onCallback(null, e);
            return;
        }

        markLoginInProgress();

        // Looked up after marking, so a missing configuration, error 3202, clears the flag through
        // the wrapped callback.
        final IdpLoginConfiguration providerConfiguration = providerManager.getConfiguration(providerName);

        Logger.v("GamebaseAuth", "authProviderConfiguration: " + providerConfiguration);

        if (providerConfiguration == null) {
            GamebaseException e = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseAuth", 3202,
                "IdP info(" + providerName + ") is not exist! Check build module or Gamebase console.");
            addMappingCallback.onCallback(null, e);
            return;
        }

        addMappingWithLogin(activity, providerName, currentUserId, accessToken, forcingMappingKey, providerConfiguration, providerLoginCredential, addMappingCallback);
    }

    
    /**
     * Forced mapping driven by a ticket whose idPCode names the provider. The ticket null check
     * comes after the login check. The configuration found for idPCode is used without a null
     * check, so the ticket must name a configured provider.
     */
    public void addMappingForcibly(@NonNull final Activity activity, @NonNull final ForcingMappingTicket forcingMappingTicket, final GamebaseDataCallback<AuthToken> callback) {
        final GamebaseDataCallback addMappingCallback = wrapDataCallback(callback);
        Logger.d("GamebaseAuth", "addMappingForcibly with ForcingMappingTicket");

        if (!isLoggedIn()) {
            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 2);
            addMappingCallback.onCallback(null, e);
            return;
        }

        final String currentUserId = getOrCreateAuthToken().getUserId();
        final String accessToken = getAccessToken();

        Logger.v("GamebaseAuth", "currentUserId: " + (currentUserId == null ? "null" : currentUserId));
        Logger.v("GamebaseAuth", "currentUserAccessToken: " + maskSecret(accessToken));

        if (forcingMappingTicket == null) {
            GamebaseException e = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseAuth", 3, "forcingMappingTicket is null!");
            addMappingCallback.onCallback(null, e);
            return;
        }

        final String providerName = forcingMappingTicket.idPCode;

        Logger.v("GamebaseAuth", "providerName: " + providerName);
        Logger.v("GamebaseAuth", "forcingMappingTicket: " + forcingMappingTicket);

        if (isLoginInProgress()) {
            Logger.e("GamebaseAuth", "Previous process is not finished. " +
                "Try after that previous one is finished.");

            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 3010);
            addMappingCallback.onCallback(null, e);
            return;
        }

        markLoginInProgress();

        final IdpLoginConfiguration providerConfiguration = providerManager.getConfiguration(providerName);

        Logger.v("GamebaseAuth", "authProviderConfiguration: " + providerConfiguration);

        final String thirdIdPCode = providerConfiguration.getThirdIdPCode();

        // showLoading passes no options, so the overlay always appears on this path.
        showLoading(loadingIndicator, activity);

        // Failures here pass straight to createMappingCallback, with no provider logout and no
        // logged-out notification, unlike the other mapping paths.
        MappingApi.MappingCallback forceMappingCallback = createMappingCallback(providerName, thirdIdPCode, addMappingCallback);
        mappingClient.addMappingForcibly(currentUserId, accessToken, forcingMappingTicket, new MappingApi.MappingCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                hideLoadingOverlay(loadingIndicator);

                forceMappingCallback.onSuccess(authToken);
            }

            
            @Override
            public void onError(AuthToken authToken, GamebaseException error) {
                hideLoadingOverlay(loadingIndicator);

                forceMappingCallback.onError(authToken, error);
            }
        });
    }

    
    /**
     * Same pending-check handling as addMappingWithProvider, but the resolved credential goes to
     * addMappingWithLogin together with forcingMappingKey.
     */
    public void addMappingForciblyWithLogin(@NonNull final Activity activity, @NonNull final String providerName, @NonNull final String forcingMappingKey, final Map<String, Object> additionalProviderInfo, final GamebaseDataCallback<AuthToken> callback) {
        final GamebaseDataCallback addMappingCallback = wrapDataCallback(callback);

        Logger.d("GamebaseAuth", "addMappingForcibly with IdP Login(" + providerName + ")");

        Logger.i("GamebaseAuth", "forcingMappingKey: " + forcingMappingKey);
        Logger.i("GamebaseAuth", "additionalProviderInfo: " + additionalProviderInfo);

        final String currentUserId = getOrCreateAuthToken().getUserId();
        final String accessToken = getAccessToken();

        Logger.i("GamebaseAuth", "userId: " + currentUserId);
        Logger.i("GamebaseAuth", "accessToken: " + maskSecret(accessToken));

        if (!isLoggedIn()) {
            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 2);
            addMappingCallback.onCallback(null, e);
            return;
        }

        if (isLoginInProgress()) {
            Logger.e("GamebaseAuth", "Previous login process is not finished. " +
                "Try to login after that previous one is finished.");

            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 3010);
            addMappingCallback.onCallback(null, e);
            return;
        }

        markLoginInProgress();

        final Runnable mappingAction = () -> loginWithProviderInfoAndKey(activity, providerName, additionalProviderInfo,
            addMappingCallback, currentUserId, accessToken, forcingMappingKey);
        if (this.isPendingLoginCheck()) {
            setPendingLoginCheck(false);
            if (!providerName.equalsIgnoreCase(Gamebase.getLastLoggedInProvider())) {
                providerManager.logout(activity, providerName, exception -> {
                    runOnLoginResult(mappingAction,  exception);
                });
            } else {
                mappingAction.run();
            }
        } else {
            mappingAction.run();
        }
    }

    
    /**
     * Sends the forced mapping request with the key. Any error other than 110 or 101 logs the
     * provider out and notifies GamebaseLogoutManager. Code 3302 gets no special case here.
     */
    private void addMappingWithLogin(@NonNull final Activity activity, @NonNull final String providerName, @NonNull final String userId, @NonNull final String accessToken, @NonNull final String forcingMappingKey, @NonNull final IdpLoginConfiguration providerConfiguration, @NonNull final IdpLoginCredential providerLoginCredential, @NonNull final GamebaseDataCallback<AuthToken> callback) {
        final String thirdIdPCode = providerConfiguration.getThirdIdPCode();

        showLoadingIfNeeded(loadingIndicator, activity, providerLoginCredential.getParams());

        MappingApi.MappingCallback forceMappingWithLoginCallback = createMappingCallback(providerName, thirdIdPCode, callback);
        mappingClient.addMappingWithLoginKey(userId, accessToken, forcingMappingKey, providerConfiguration, providerLoginCredential, new MappingApi.MappingCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                hideLoadingOverlay(loadingIndicator);

                forceMappingWithLoginCallback.onSuccess(authToken);
            }

            
            @Override
            public void onError(AuthToken authToken, GamebaseException error) {
                hideLoadingOverlay(loadingIndicator);

                if (error != null) {
                    int code = error.getCode();
                    if (code == 110 || code == 101) {
                        forceMappingWithLoginCallback.onError(authToken, error);
                        return;
                    }

                    if (providerManager != null) {
                        providerManager.logout(activity, providerName, null);
                    }

                    GamebaseLogoutManager.notifyLoggedOutByError(error);
                }

                forceMappingWithLoginCallback.onError(authToken, error);
            }
        });
    }

    
    /**
     * Builds the common end step of every mapping path. On success updateAuthSession replaces the
     * whole session only when the last provider is guest; otherwise it refreshes only the mapping
     * list. onError reads error.getCode(), so error must be non-null.
     */
    private MappingApi.MappingCallback createMappingCallback(@NonNull final String providerName, final String thirdIdPCode,
        @NonNull final GamebaseDataCallback<AuthToken> callback) {
        return new MappingApi.MappingCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                updateAuthSession(providerName, authToken, thirdIdPCode);
                callback.onCallback(authToken, null);
            }

            
            @Override
            public void onError(AuthToken authToken, GamebaseException error) {
                Logger.d("GamebaseAuth", "on AddMappingWithIdPCredential, exception.code=" + error.getCode());

                callback.onCallback(authToken, error);
            }
        };
    }

    
    /**
     * Removes one provider mapping from the logged-in user. On success the new mapping list is
     * copied into the current token and that provider is logged out. On failure the error is
     * passed on unchanged.
     */
    public void removeMapping(@NonNull final Activity activity, final String providerName, GamebaseCallback callback) {
        Logger.d("GamebaseAuth", "removeMapping(" + providerName + ")");

        final GamebaseCallback removeMappingCallback = wrapCallback(callback);
        if (!isLoggedIn()) {
            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 2);
            removeMappingCallback.onCallback(e);
            return;
        }

        // The last provider is read only for the log line and does not affect the request.
        final String lastLoggedInProvider = getLastLoggedInProvider();
        final String userId = getOrCreateAuthToken().getUserId();
        final String accessToken = getAccessToken();

        Logger.i("GamebaseAuth", "lastLoggedInProvider: " + lastLoggedInProvider);
        Logger.i("GamebaseAuth", "userId: " + userId);
        Logger.i("GamebaseAuth", "accessToken: " + maskSecret(accessToken));

        Validator.validateNotNull(userId, "userId");
        Validator.validateNotNull(accessToken, "accessToken");

        if (isLoginInProgress()) {
            Logger.e("GamebaseAuth", "Previous login process is not finished. " +
                "Try to login after that previous one is finished.");

            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 3010);
            removeMappingCallback.onCallback(e);
            return;
        }

        markLoginInProgress();

        showLoading(loadingIndicator, activity);

        mappingClient.removeMapping(providerName, userId, accessToken, new MappingApi.MappingRemoveCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                hideLoadingOverlay(loadingIndicator);

                updateMappingListAndLogout(activity, providerName, authToken);
                removeMappingCallback.onCallback(null);
            }

            
            @Override
            public void onError(AuthToken authToken, GamebaseException error) {
                hideLoadingOverlay(loadingIndicator);

                removeMappingCallback.onCallback(error);
            }
        });
    }

    
    /**
     * Ends the session. With skip_expire_gamebase_token true the session is only cleared locally;
     * otherwise the provider logout, when not skipped, runs first and then the server logout. The
     * option values are cast to Boolean, so they must be Boolean objects, not strings.
     */
    public void logout(final Activity activity, final Map<String, Object> additionalLogoutInfo, GamebaseCallback callback) {
        Logger.d("GamebaseAuth", "logout()");

        final GamebaseCallback logoutCallback = wrapCallback(callback);
        if (!isLoggedIn()) {
            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 2);
            logoutCallback.onCallback(e);
            return;
        }

        final String userId = getOrCreateAuthToken().getUserId();
        final String accessToken = getAccessToken();

        Logger.i("GamebaseAuth", "userId: " + userId);
        Logger.i("GamebaseAuth", "accessToken: " + maskSecret(accessToken));

        Validator.validateNotNull(userId, "userId");
        Validator.validateNotNull(accessToken, "accessToken");

        if (additionalLogoutInfo != null && additionalLogoutInfo.containsKey("skip_expire_gamebase_token")
                && (Boolean) additionalLogoutInfo.get("skip_expire_gamebase_token")) {
            
            // resetSession clears the token and notifies listeners, with no request to the
            // provider or the server.
            resetSession(activity);
            logoutCallback.onCallback(null);

            return;
        }

        // A null activity skips the overlay here, and resetSession likewise skips hiding it.
        if (activity != null) {
            showLoadingIfNeeded(loadingIndicator, activity, additionalLogoutInfo);
        }

        // IdP logout first, then expire the Gamebase session on the server
        logoutProviderIfNeeded(activity, additionalLogoutInfo,
            exception -> logoutFromServer(userId, accessToken, activity, logoutCallback, exception));
    }

    /**
     * The provider logout is skipped only when skip_idp_logout is present and true. In both
     * branches the callback runs, and that callback starts the server logout.
     */
    private void logoutProviderIfNeeded(Activity activity, Map<String, Object> additionalLogoutInfo, GamebaseCallback callback) {
        
        final String currentProviderName = providerManager.getCurrentProviderName();
        if (additionalLogoutInfo == null || !additionalLogoutInfo.containsKey("skip_idp_logout") ||
                ((Boolean) additionalLogoutInfo.get("skip_idp_logout")) == false) {
            providerManager.logout(activity, currentProviderName, callback);
        } else {
            callback.onCallback(null);
        }
    }

    
    /**
     * Deletes the account on the server and does not consult the in-progress flag.
     * onWithdrawResult clears the local session on success; on failure it reports the error and
     * notifies GamebaseLogoutManager.
     */
    public void withdraw(@NonNull final Activity activity, GamebaseCallback callback) {
        
        Logger.d("GamebaseAuth", "withdraw()");

        final GamebaseCallback withdrawCallback = wrapCallback(callback);
        if (!isLoggedIn()) {
            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 2);
            withdrawCallback.onCallback(e);
            return;
        }

        final String userId = getOrCreateAuthToken().getUserId();
        final String accessToken = getAccessToken();

        Logger.i("GamebaseAuth", "userId: " + userId);
        Logger.i("GamebaseAuth", "accessToken: " + maskSecret(accessToken));

        Validator.validateNotNull(userId, "userId");
        Validator.validateNotNull(accessToken, "accessToken");

        showLoading(loadingIndicator, activity);

        withdrawalClient.withdraw(userId, accessToken, exception -> {
            onWithdrawResult(activity, withdrawCallback, exception);
        });
    }

    
    /**
     * On failure the result handler drops any info and reports (null, error). On success it
     * reports the info.
     */
    public void requestTemporaryWithdrawal(@NonNull final GamebaseDataCallback<TemporaryWithdrawalInfo> callback) {
        final GamebaseDataCallback withdrawCallback = wrapDataCallback(callback);

        Logger.d("GamebaseAuth", "requestTemporaryWithdrawal()");

        if (!isLoggedIn()) {
            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 2);
            withdrawCallback.onCallback(null, e);
            return;
        }

        final String userId = getOrCreateAuthToken().getUserId();
        final String accessToken = getAccessToken();

        temporaryWithdrawalClient.requestTemporaryWithdrawal(userId, accessToken, (info, exception) -> {
            onRequestTemporaryWithdrawalResult(withdrawCallback, info, exception);
        });
    }
    
    /**
     * Needs a logged-in user. No overlay is shown, and the result goes through
     * onCancelTemporaryWithdrawalResult.
     */
    public void cancelTemporaryWithdrawal(@NonNull final GamebaseCallback callback) {
        final GamebaseCallback withdrawCallback = wrapCallback(callback);

        Logger.d("GamebaseAuth", "cancelTemporaryWithdrawal()");

        if (!isLoggedIn()) {
            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 2);
            withdrawCallback.onCallback(e);
            return;
        }

        final String userId = getOrCreateAuthToken().getUserId();
        final String accessToken = getAccessToken();
        temporaryWithdrawalClient.cancelTemporaryWithdrawal(userId, accessToken, exception -> {
            onCancelTemporaryWithdrawalResult(withdrawCallback, exception);
        });
    }

    
    /**
     * Allowed when logged out or logged in as guest, compared without regard to case. Any other
     * provider gets error 9 with that provider's name appended. The transfer runs with the guest
     * configuration and the guest access token kept by AuthProviderManager.
     */
    public void transferAccountWithIdPLogin(@NonNull final String transferPublicKey, @NonNull final String oneTimeToken, @NonNull final GamebaseDataCallback<AuthToken> callback) {
        Logger.d("GamebaseAuth", "transferAccountWithIdPLogin()");
        final GamebaseDataCallback transferAccountCallback = wrapDataCallback(callback);

        if (isLoggedIn()) {
            String lastLoggedInProvider = getLastLoggedInProvider();
            if (!lastLoggedInProvider.equalsIgnoreCase("guest")) {
                GamebaseException e = GamebaseError.newErrorWithAppendMessage(
                    "com.pridalio.android.gamebase.GamebaseAuth", 9, lastLoggedInProvider);
                Logger.w("GamebaseAuth", e.getMessage());
                transferAccountCallback.onCallback(null, e);
                return;
            }
        }

        IdpLoginConfiguration providerConfig = providerManager.getConfiguration("guest");
        // This server token is used only for the log line. The request itself carries the guest
        // credential.
        String accessToken = null;
        if (isLoggedIn()) {
            accessToken = getAccessToken();
        }
        Logger.i("GamebaseAuth", "access token: " + maskSecret(accessToken));
        String guestAccessToken = AuthProviderManager.getGuestAccessToken();
        Logger.i("GamebaseAuth", "Guest IdP access token: " + maskSecret(guestAccessToken));

        IdpLoginCredential providerCredential = new IdpLoginCredential("guest", guestAccessToken, null);

        if (providerConfig == null) {
            Logger.w("GamebaseAuth", "Invalid provider initSettings: IdP info(guest) is not exist! " +
                "Check build module or Gamebase console.");
            GamebaseException e = GamebaseError.newErrorWithAppendMessage(
                "com.pridalio.android.gamebase.GamebaseAuth", 3202,
                "IdP info(guest) is not exist! " +
                    "Check build module or Gamebase console.");
            transferAccountCallback.onCallback(null, e);
            return;
        }

        transferClient.requestTransferAccountWithIdpLogin(
            transferPublicKey, oneTimeToken, providerConfig, providerCredential, new TransferAccountApi.IdpLoginTransferAccountCallback() {
                
                @Override
                public void onSuccess(AuthToken authToken) {
                    
                    // saveLoginState stores guest as the last provider, replaces the token and
                    // notifies listeners with a null third IdP code.
                    saveLoginState("guest", authToken);
                    transferAccountCallback.onCallback(authToken, null);
                }

                
                @Override
                public void onError(AuthToken authToken, GamebaseException error) {
                    int code = error.getCode();
                    // Only code 101 closes the shared web socket before the error is reported.
                    if (code == 101) {
                        GamebaseWebSocket.getInstance().disconnect();
                    }

                    Logger.d("GamebaseAuth", error.toString());
                    transferAccountCallback.onCallback(authToken, error);
                }
            });
    }


    
    /**
     * Interactive login by provider name. After the same already-logged-in and in-progress checks
     * as login, the credential comes from resolveCredential, and onProviderLoginWithMap merges
     * providerInfo into it before loginWithIdPCredential.
     */
    public void loginWithProvider(@NonNull final Activity activity, String providerName, Map<String, Object> providerInfo, GamebaseDataCallback<AuthToken> callback) {
        Logger.d("GamebaseAuth", "login(" + providerName + ")");

        final GamebaseDataCallback loginWithProviderCallback = wrapDataCallback(callback);
        final boolean isLoggedIn = isLoggedIn();
        final boolean isLoginWithIgnoreAlreadyLoggedInMode = isIgnoreAlreadyLoggedIn(providerInfo);
        final boolean canLoginToIdP = (!isLoggedIn || isLoginWithIgnoreAlreadyLoggedInMode);

        if (!canLoginToIdP) {
            
            GamebaseException e = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseAuth", 3201, "You are already logged in.");
            
            loginWithProviderCallback.onCallback(null, e);
            return;
        }

        if (isLoginInProgress()) {
            Logger.e("GamebaseAuth", "Previous login process is not finished. " +
                "Try to login after that previous one is finished.");

            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 3010);
            loginWithProviderCallback.onCallback(null, e);
            return;
        }

        markLoginInProgress();

        providerManager.resolveCredential(activity, providerName, providerInfo, (credential, exception) -> {
            onProviderLoginWithMap(providerName, loginWithProviderCallback, providerInfo, activity, credential, exception);
        });
    }

    
    /**
     * Asks the server to issue transfer info for the logged-in user and reports the server's
     * result, success or failure, unchanged.
     */
    public void askTransferAccount(@NonNull final GamebaseDataCallback<TransferAccountInfo> callback) {
        final GamebaseDataCallback transferInfoCallback = wrapDataCallback(callback);

        Logger.d("GamebaseAuth", "askTransferAccount()");

        if (!isLoggedIn()) {
            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 2);
            transferInfoCallback.onCallback(null, e);
            return;
        }

        String currentUserId = getOrCreateAuthToken().getUserId();
        String accessToken = getAccessToken();

        transferClient.issueTransferAccount(currentUserId, accessToken, new TransferAccountApi.IssueTransferAccountCallback() {
                @Override
                public void onSuccess(TransferAccountInfo transferAccountInfo) {
                    transferInfoCallback.onCallback(transferAccountInfo, null);
                }

                @Override
                public void onError(TransferAccountInfo transferAccountInfo, GamebaseException exception) {
                    Logger.d("GamebaseAuth", exception.toString());
                    transferInfoCallback.onCallback(transferAccountInfo, exception);
                }
            });
    }

    
    /**
     * Reads the existing transfer info for the logged-in user. Errors carry whatever info object
     * the client returned.
     */
    public void requestTransferAccountInfo(@NonNull final GamebaseDataCallback<TransferAccountInfo> callback) {
        final GamebaseDataCallback transferInfoCallback = wrapDataCallback(callback);

        Logger.d("GamebaseAuth", "askTransferAccount()");

        if (!isLoggedIn()) {
            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 2);
            transferInfoCallback.onCallback(null, e);
            return;
        }

        String currentUserId = getOrCreateAuthToken().getUserId();
        String accessToken = getAccessToken();

        transferClient.queryTransferAccount(currentUserId, accessToken, new TransferAccountApi.QueryTransferAccountCallback() {
            @Override
            public void onSuccess(TransferAccountInfo transferAccountInfo) {
                transferInfoCallback.onCallback(transferAccountInfo, null);
            }

            @Override
            public void onError(TransferAccountInfo transferAccountInfo, GamebaseException exception) {
                Logger.d("GamebaseAuth", exception.toString());
                transferInfoCallback.onCallback(transferAccountInfo, exception);
            }
        });
    }

    
    /**
     * Renews the transfer info using renewConfiguration. The user id and token are read before the
     * login check but are used only when it passes.
     */
    public void renewTransferAccount(@NonNull final TransferAccountRenewConfiguration renewConfiguration, @NonNull final GamebaseDataCallback<TransferAccountInfo> callback) {
        final GamebaseDataCallback transferInfoCallback = wrapDataCallback(callback);

        Logger.d("GamebaseAuth", "renewTransferAccount()");

        String currentUserId = getOrCreateAuthToken().getUserId();
        String accessToken = getAccessToken();
        if (!isLoggedIn()) {
            GamebaseException e = GamebaseError.newError("com.pridalio.android.gamebase.GamebaseAuth", 2);
            transferInfoCallback.onCallback(null, e);
            return;
        }

        transferClient.renewTransferAccount(currentUserId, accessToken, renewConfiguration, new TransferAccountApi.RenewTransferAccountCallback() {
            @Override
            public void onSuccess(TransferAccountInfo transferAccountInfo) {

                transferInfoCallback.onCallback(transferAccountInfo, null);
            }

            @Override
            public void onError(TransferAccountInfo transferAccountInfo, GamebaseException exception) {
                Logger.d("GamebaseAuth", exception.toString());
                transferInfoCallback.onCallback(transferAccountInfo, exception);
            }
        });
    }

    
    /**
     * Used after a guest account transfer.
     */
    private void saveLoginState(@NonNull String providerName, @NonNull AuthToken authToken) {

        
        // A null third IdP code keeps any stored one (see setLastLoggedInProvider). Listeners
        // receive null as the third IdP code.
        setLastLoggedInProvider(providerName, null); 
        setAuthToken(authToken);
        notifyLogin(authToken, providerName);
    }

    /**
     * Forwards activity results to both the provider manager and the ban handler, because either
     * may have started an activity.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (providerManager != null) {
            providerManager.onActivityResult(requestCode, resultCode, intent);
        }
        if (banHandler != null) {
            banHandler.onActivityResult(requestCode, resultCode, intent);
        }
    }

    
    /**
     * Returns null before initialize has created the provider manager.
     */
    public String getProviderAccessToken(@NonNull String providerName) {
        if (providerManager == null) {
            return null;
        }
        return providerManager.getAccessToken(providerName);
    }

    
    public AuthProviderProfile getProviderProfile(@NonNull String providerName) {
        if (providerManager == null) {
            return null;
        }
        return providerManager.getProfile(providerName);
    }

    
    public String getProviderUserId(@NonNull String providerName) {
        if (providerManager == null) {
            return null;
        }

        return providerManager.getUserId(providerName);
    }

    
    /**
     * Public so that other code can set or clear the mapping hint described at the field.
     */
    public void setPendingLoginCheck(boolean checks) {
        pendingLoginCheck = checks;
    }

    
    public boolean isPendingLoginCheck() {
        return pendingLoginCheck;
    }

    /**
     * Updates that arrive before initialize are dropped, since there is no manager yet.
     */
    @Override
    public void onLaunchingInfoUpdate(@NonNull final LaunchingInfo launching) {
        if (providerManager == null) {
            return;
        }
        providerManager.onLaunchingInfoUpdate(launching);
    }

    /**
     * Returns null on success or the provider manager's error on failure. On failure it returns
     * before the token, the clients and the overlay are created, though providerManager already
     * holds the new manager.
     */
    public GamebaseException initialize(@NonNull final Context context, @NonNull final LaunchingInfo launching, boolean isSandbox, boolean showBanInfo) {
        Map<String, Object> idpSettings = launching.getIdpInfo();
        Map<String, Object> forcedRemoteSettings = null;
        try {
            // Launching data without force-remote settings throws here. The exception is logged
            // and null settings are passed on.
            String jsonString = launching.getTcgbForceRemoteSettings().toJsonString();
            forcedRemoteSettings = JsonUtil.toMap(jsonString);
        } catch (Exception e) {
            Logger.i("GamebaseAuth", "Launching does not have forceRemoteSettings information.");
            Logger.i("GamebaseAuth", e.toString());
        }
        this.providerManager = new AuthProviderManager();
        providerManager.onLaunchingInfoUpdate(launching);

        GamebaseException error = providerManager.initialize(context, idpSettings, forcedRemoteSettings,
            isSandbox);
        if (GamebaseErrors.isFailure(error)) {
            return error;
        }

        // The session starts empty after initialize. The stored server token is read again only by
        // loginToLastLoggedInProvider.
        this.authToken = new AuthToken();
        this.lastLoggedInProvider = loadLastLoggedInProvider();
        // The stored third IdP code is kept only if the current IdP settings still hold its
        // lower-cased key.
        this.lastLoggedInThirdIdPCode = loadLastLoggedInThirdIdPCode(idpSettings);
        this.showBanInfo = showBanInfo;
        this.loginInProgress = false;
        this.loadingIndicator = new LoadingOverlay();

        final GamebaseWebSocket webSocket = GamebaseWebSocket.getInstance();
        final String version = GamebaseSystemInfo.getInstance().getServerApiVersion();
        final String appId = GamebaseSystemInfo.getInstance().getAppId();

        this.loginClient = new AuthLoginImpl(webSocket, version, appId);
        this.mappingClient = new MappingApiImpl(webSocket, version, appId);
        this.logoutClient = new LogoutImpl(webSocket, version, appId);
        final AuthWithdraw withdraw = new AuthWithdraw(webSocket, version, appId);
        this.withdrawalClient = withdraw;
        this.temporaryWithdrawalClient = withdraw;
        this.transferClient = new TransferAccountService(webSocket, version, appId);

        return null;
    }

    private void markLoginInProgress() {
        setLoginInProgress(true);
    }

    /**
     * Synchronized on this instance, so a write on a callback thread is seen by the next check on
     * any thread.
     */
    private synchronized void setLoginInProgress(boolean inProgress) {
        this.loginInProgress = inProgress;
    }

    private synchronized boolean isLoginInProgress() {
        return loginInProgress;
    }

    private void resetLoginInProgress() {
        setLoginInProgress(false);
    }

    private void setLastAuthException(GamebaseException exception) {
        Logger.d("GamebaseAuth", "setLastAuthException(" +
            (exception == null ? "null" : exception.toString()) + ")");

        lastAuthException = exception;
    }

    private GamebaseException getLastAuthException() {
        return lastAuthException;
    }

    /**
     * Never returns null. With no stored JSON it returns an empty AuthGamebaseToken, whose access
     * token callers check for empty.
     */
    @NonNull
    private static AuthGamebaseToken loadGamebaseToken() {
        Logger.d("GamebaseAuth", "loadGamebaseToken()");

        String json = PreferencesUtil.Store.getString("auth_gamebase_token", null);
        Logger.i("GamebaseAuth", "Gamebase token from preference: " + maskSecret(json));
        AuthGamebaseToken gamebaseToken;
        if (!TextUtil.isEmptyOrNull(json)) {
            gamebaseToken = ValueObject.fromJson(json, AuthGamebaseToken.class);
        } else {
            gamebaseToken = new AuthGamebaseToken();
        }
        return gamebaseToken;
    }

    /**
     * Stores the token as JSON under "auth_gamebase_token". setAuthToken is its only caller.
     */
    private static void saveGamebaseToken(AuthGamebaseToken gamebaseToken) {
        Logger.d("GamebaseAuth", "saveGamebaseToken()");

        String jsonString = gamebaseToken.toJsonString();
        PreferencesUtil.Store.putString("auth_gamebase_token", jsonString);
    }

    
    private static String loadLastLoggedInProvider() {
        Logger.d("GamebaseAuth", "loadLastLoggedInProviderName()");

        return PreferencesUtil.Store.getString("auth_last_logged_in_provider", null);
    }

    
    /**
     * For example, a stored "ABC" with IdP settings keyed "abc" returns "ABC". Settings without
     * "abc" remove the stored code, report it and return null. Null or empty settings return null
     * and leave the stored code in place.
     */
    private static String loadLastLoggedInThirdIdPCode(Map<String, Object> idPInfo) {
        Logger.d("GamebaseAuth", "loadLastLoggedInThirdIdPCode()");

        String thirdIdPCode = PreferencesUtil.Store.getString("auth_last_logged_in_third_idp_code", null);
        if (thirdIdPCode != null && idPInfo != null && !idPInfo.isEmpty()) {
            String configurationKey = thirdIdPCode.toLowerCase(Locale.ROOT);
            if (!idPInfo.containsKey(configurationKey)) {
                PreferencesUtil.Store.remove("auth_last_logged_in_third_idp_code");

                String message = "Invalid thirdIdPCode : " + thirdIdPCode;
                Logger.e("GamebaseAuth", message);
                GamebaseInternalReportKt.report(message);
                return null;
            }
        } else {
            return null;
        }

        return thirdIdPCode;
    }

    /**
     * Only AuthCallback instances are notified. Other AuthCallbackBase listeners in the set are
     * skipped.
     */
    private void notifyLoginListeners(@NonNull AuthToken authToken, String idpName, String thirdIdPCode) {
        
        for (AuthCallbackBase listener : authListeners) {
            if (listener instanceof AuthCallback) {
                
                ((AuthCallback) listener).onAuthToken(authToken, idpName, thirdIdPCode);
            }
        }
    }

    /**
     * Sends a null third IdP code. After a clear, idpName is also null.
     */
    private void notifyLogin(@NonNull AuthToken authToken, String idpName) {
        notifyLoginListeners(authToken, idpName, null);
    }

    /**
     * For example, a user on guest who maps provider X switches to X, with a new token and
     * listeners notified. A user on X who maps Y keeps X and the current token, and only the
     * mapping list changes.
     */
    private void updateAuthSession(@NonNull String providerName, @NonNull AuthToken authToken, String thirdIdPCode) {
        String lastProvider = lastLoggedInProvider;
        if (!TextUtil.isEmptyOrNull(lastProvider) &&
                lastProvider.equalsIgnoreCase("guest")) {
            saveAuthSession(providerName, authToken, thirdIdPCode);
        }

        getOrCreateAuthToken().setAuthMappingList(authToken.getAuthMappingList());
    }

    /**
     * Provider, then token, then listeners, so a listener that reads getLastLoggedInProvider or
     * getAccessToken sees the new values.
     */
    private void saveAuthSession(@NonNull String providerName, @NonNull AuthToken authToken, String thirdIdPCode) {
        setLastLoggedInProvider(providerName, thirdIdPCode);
        setAuthToken(authToken);
        notifyLoginListeners(authToken, providerName, thirdIdPCode);
    }

    
    /**
     * A null or empty thirdIdPCode leaves the stored code and the field unchanged. The provider
     * name is written as given, null included.
     */
    private void setLastLoggedInProvider(String providerName, String thirdIdPCode) {
        Logger.d("GamebaseAuth", "setLastLoggedInProvider(" + providerName + ", " + (thirdIdPCode == null ? "null" : thirdIdPCode) + ")");

        PreferencesUtil.Store.putString("auth_last_logged_in_provider", providerName);

        if (!TextUtil.isEmptyOrNull(thirdIdPCode)) {
            PreferencesUtil.Store.putString("auth_last_logged_in_third_idp_code", thirdIdPCode);
            lastLoggedInThirdIdPCode = thirdIdPCode;
        }

        lastLoggedInProvider = providerName;
    }

    /**
     * Used after a successful withdrawal. Listeners receive the new empty token and a null
     * provider.
     */
    private void clearSession() {
        clearAuthToken();
        notifyLogin(authToken, null);
    }

    
    /**
     * Also drops the stored third IdP code. lastLoggedInProvider is left as it is, so
     * loginToLastLoggedInProvider can still find a provider.
     */
    private void clearAuthToken() {
        Logger.d("GamebaseAuth", "clearAuthToken()");

        clearLastLoggedInThirdIdPCode();

        setAuthToken(null);
    }

    private void clearLastLoggedInThirdIdPCode() {
        PreferencesUtil.Store.remove("auth_last_logged_in_third_idp_code");
        lastLoggedInThirdIdPCode = null;
    }

    /**
     * Lazily fills the field so the getters work before initialize.
     */
    private @NonNull AuthToken getOrCreateAuthToken() {
        if (authToken == null) {
            authToken = new AuthToken();
        }
        return authToken;
    }

    /**
     * A null token is replaced by an empty AuthToken, so the field is never null after this call.
     * The persisted gamebase token is overwritten either way. After a clear, loadGamebaseToken
     * therefore finds an empty token.
     */
    private void setAuthToken(AuthToken newAuthToken) {
        if (newAuthToken != null) {
            authToken = newAuthToken;
        } else {
            authToken = new AuthToken();
        }

        saveGamebaseToken(authToken.getGamebaseToken());
    }

    /**
     * The exception from the provider logout step does not affect the flow; the server logout
     * always runs.
     */
    private void logoutFromServer(String userId, String accessToken, final Activity activity, final GamebaseCallback callback, GamebaseException exception) {
        logoutClient.logout(userId, accessToken, e -> onServerLogoutResult(activity, callback, e));
    }

    /**
     * Used after a withdrawal. It calls logoutIdp on whichever provider the manager reports as
     * current.
     */
    private void logoutFromProvider(@NonNull Activity activity, GamebaseCallback callback) {
        
        String currentProviderName = providerManager.getCurrentProviderName();
        providerManager.logoutIdp(activity, currentProviderName, callback);
    }

    /**
     * A server failure is only logged. The local session is reset and success is reported in every
     * case.
     */
    private void onServerLogoutResult(Activity activity, GamebaseCallback callback, GamebaseException exception) {
        if (!Gamebase.isSuccess(exception)) {
            
            Logger.w("GamebaseAuth", exception.toString());
        }

        resetSession(activity);
        
        callback.onCallback(null);
    }

    /**
     * The overlay is hidden only when an activity was given, matching the skip in logout.
     */
    private void resetSession(Activity activity) {
        clearAuthToken();
        if (activity != null) {
            hideLoadingOverlay(loadingIndicator);
        }

        notifyLogin(authToken, null);
    }

    /**
     * Reports a null token with the error. When the ban UI is shown, the failure is reported only
     * after its completion callback runs.
     */
    private void handleBanInfo(@NonNull final Activity activity, @NonNull final GamebaseException e,
            @NonNull final GamebaseDataCallback<AuthToken> callback) {
        BanInfo uiBanInfo = BanInfo.from(e);
        if (!showBanInfo || uiBanInfo == null || banHandler == null) {
            callback.onCallback(null, e);
        } else {
            banHandler.handleBan(activity, uiBanInfo, () -> {
                notifyFailure(callback, e);
            });
        }
    }

    /**
     * The param value is cast to Boolean, so a non-Boolean value throws ClassCastException, and a
     * null value throws when it is unboxed.
     */
    private boolean isAlreadyLoggedInAllowed(IdpLoginCredential providerCredential) {
        if (providerCredential == null || !providerCredential.hasParam("ignore_already_logged_in")) {
            return false;
        }

        return (Boolean) providerCredential.getParam("ignore_already_logged_in");
    }

    private boolean isIgnoreAlreadyLoggedIn(Map<String, Object> providerInfo) {
        if (providerInfo == null || !providerInfo.containsKey("ignore_already_logged_in")) {
            return false;
        }

        return (Boolean) providerInfo.get("ignore_already_logged_in");
    }

    /**
     * Every wrapped GamebaseCallback completes through finishCallback.
     */
    private GamebaseCallback wrapCallback(final GamebaseCallback callback) {
        return exception -> {
            finishCallback(callback, exception);
        };
    }

    private <T> GamebaseDataCallback<T> wrapDataCallback(final GamebaseDataCallback<T> callback) {
        return (result, exception) -> {
            finishAuthCall(callback, result, exception);
        };
    }

    /**
     * Every GamebaseCallback result goes through here. It clears the in-progress flag and records
     * the last exception before the caller's callback runs, so that callback can start another
     * auth call and getBanInfo already sees this error.
     */
    private void finishCallback(GamebaseCallback callback, GamebaseException exception) {
        resetLoginInProgress();
        setLastAuthException(exception);
        if (exception != null) {
            Logger.w("GamebaseAuth", exception.toString());
        }
        if (callback != null) {
            callback.onCallback(exception);
        }
    }

    /**
     * Data-callback twin of finishCallback. On success it stores a null exception, so getBanInfo
     * returns null after any successful call.
     */
    private void finishAuthCall(GamebaseDataCallback callback, Object result, GamebaseException exception) {
        resetLoginInProgress();
        setLastAuthException(exception);
        if (exception != null) {
            Logger.w("GamebaseAuth", exception.toString());
        }
        if (callback != null) {
            callback.onCallback(result, exception);
        }
    }

    /**
     * On success the local session is cleared before the provider logout, and the caller is told
     * of success whatever the provider result. On failure the caller is called back before
     * GamebaseLogoutManager is notified.
     */
    private void onWithdrawResult(Activity activity, GamebaseCallback withdrawCallback, GamebaseException exception) {
        hideLoadingOverlay(loadingIndicator);

        if (Gamebase.isSuccess(exception)) {
            clearSession();
            logoutFromProvider(activity, e -> {
                callbackSuccess(withdrawCallback, e);
            });
        } else {
            withdrawCallback.onCallback(exception);
            GamebaseLogoutManager.notifyLoggedOutByError(exception);
        }
    }

    /**
     * The provider-logout exception is not passed on, so withdrawal reports success.
     */
    private static void callbackSuccess(GamebaseCallback callback, GamebaseException e) {
        callback.onCallback(null);
    }

    private static void onRequestTemporaryWithdrawalResult(GamebaseDataCallback callback, TemporaryWithdrawalInfo info, GamebaseException e) {
        if (Gamebase.isSuccess(e)) {
            Logger.v("GamebaseAuth", "requestTemporaryWithdrawal succeeded");
            callback.onCallback(info, null);
        } else {
            Logger.w("GamebaseAuth", "requestTemporaryWithdrawal failed : " + e.toString());
            callback.onCallback(null, e);
        }
    }

    /**
     * A failure is passed on as is, and success is reported as null.
     */
    private static void onCancelTemporaryWithdrawalResult(GamebaseCallback callback, GamebaseException e) {
        if (Gamebase.isSuccess(e)) {
            Logger.v("GamebaseAuth", "cancelTemporaryWithdrawal succeeded");
            callback.onCallback(null);
        } else {
            Logger.w("GamebaseAuth", "cancelTemporaryWithdrawal failed : " + e.toString());
            callback.onCallback(e);
        }
    }

    private static void notifyFailure(GamebaseDataCallback callback, GamebaseException e) {
        callback.onCallback(null, e);
    }

    /**
     * Runs the action whatever the error is. runOnResult below does the same.
     */
    private static void runOnLoginResult(Runnable loginAction, GamebaseException error) {
        loginAction.run();
    }

    private static void runOnResult(Runnable loginAction, GamebaseException error) {
        loginAction.run();
    }

    // Keeps tokens out of the log while still showing whether one is set
    private static String maskSecret(String secret) {
        return secret == null ? "null" : "****";
    }

    
    private void showLoading(@NonNull LoadingOverlay loadingIndicator, @NonNull Activity activity) {
        showLoadingIfNeeded(loadingIndicator, activity, null);
    }

    
    /**
     * For example, {"show_loading_animation": false} keeps the overlay hidden, while a null map,
     * an empty map or a true value shows it. The value is unboxed, so it must be a non-null
     * Boolean.
     */
    private void showLoadingIfNeeded(@NonNull LoadingOverlay loadingIndicator, @NonNull Activity activity, Map<String, Object> additionalInfo) {
        if (additionalInfo != null && !additionalInfo.isEmpty()) {
            if (additionalInfo.containsKey("show_loading_animation")) {
                if (!((Boolean) additionalInfo.get("show_loading_animation"))) {
                    return;
                }
            }
        }
        loadingIndicator.showPlain(activity);
    }

    
    private void hideLoadingOverlay(@NonNull LoadingOverlay loadingIndicator) {
        loadingIndicator.hide();
    }

    /**
     * The configuration is looked up again here by provider name and passed on without a null
     * check.
     */
    private void onProviderLoginResult(final String providerName,
        final GamebaseDataCallback callback, final Activity activity, final String currentUserId,
        final String accessToken,
        IdpLoginCredential credential,
        GamebaseException exception) {
        
        if (exception != null) {
            Logger.d("GamebaseAuth", "Login to provider " + providerName + " failed.");
            callback.onCallback(null, exception);
            return;
        }

        addMappingWithCredential(activity, providerName, currentUserId, accessToken,
            providerManager.getConfiguration(providerName), credential, callback);
    }

    /**
     * The raw Map comes from addMappingWithProvider and is passed to resolveCredential as is.
     */
    private void loginWithProviderInfo(final Activity activity, final String providerName,
            final Map providerInfo, final GamebaseDataCallback callback, final String currentUserId,
            final String accessToken) {
        providerManager.resolveCredential(activity, providerName, providerInfo, (credential, exception) -> {
            onProviderLoginResult(providerName, callback, activity, currentUserId, accessToken, credential, exception);
        });
    }

    private void loginWithProviderInfoAndKey(final Activity activity, final String providerName, final Map providerInfo, final GamebaseDataCallback callback, final String currentUserId, final String accessToken, final String forcingMappingKey) {
        providerManager.resolveCredential(activity, providerName, providerInfo, (credential, exception) -> {
            onProviderLoginWithKeyResult(providerName, callback, activity, currentUserId, accessToken, forcingMappingKey, credential, exception);
        });
    }

    /**
     * A provider-login failure is reported directly, so no mapping request is sent and no provider
     * logout happens.
     */
    private void onProviderLoginWithKeyResult(final String providerName,
                                              final GamebaseDataCallback callback, final Activity activity, final String currentUserId,
                                              final String accessToken,
                                              final String forcingMappingKey,
                                              IdpLoginCredential credential,
                                              GamebaseException exception) {
        
        if (exception != null) {
            Logger.d("GamebaseAuth", "Login to provider " + providerName + " failed.");
            callback.onCallback(null, exception);
            return;
        }

        final IdpLoginConfiguration providerConfiguration = providerManager.getConfiguration(providerName);

        Logger.v("GamebaseAuth", "authProviderConfiguration: " + providerConfiguration);
        addMappingWithLogin(activity, providerName, currentUserId, accessToken, forcingMappingKey, providerConfiguration, credential, callback);
    }

    /**
     * A provider-login failure is reported at once. Otherwise the configuration is looked up and
     * the merged credential goes on to loginWithIdPCredential.
     */
    private void onProviderLoginWithMap(final String providerName,
            final GamebaseDataCallback callback, Map providerInfo, final Activity activity,
            IdpLoginCredential credential, GamebaseException exception) {
        
        if (exception != null) {
            Logger.d("GamebaseAuth", "Login to provider " + providerName + " failed.");
            callback.onCallback(null, exception);
            return;
        }

        final IdpLoginConfiguration providerConfiguration = providerManager.getConfiguration(providerName);

        // Merge the caller's extra info with the params of the resolved credential
        IdpLoginCredential providerCredential = (providerInfo == null || providerInfo.isEmpty() || credential == null)?
                credential: new IdpLoginCredential(addAll(providerInfo, credential.getParams()));
        loginWithIdPCredential(activity, providerConfiguration, providerCredential, callback);
    }

    /**
     * Mutates and returns target. On duplicate keys the value from source wins, so in
     * onProviderLoginWithMap the resolved credential's params override the caller's map, and the
     * caller's map is changed.
     */
    private Map addAll(Map target, Map source) {
        target.putAll(source);
        return target;
    }

    /**
     * providerConfiguration and providerCredential are dereferenced at once, so both must be
     * non-null. The provider name saved in the session comes from the configuration, not from the
     * credential.
     */
    private void loginWithIdPCredential(final Activity activity, final IdpLoginConfiguration providerConfiguration, final IdpLoginCredential providerCredential, final GamebaseDataCallback<AuthToken> callback) {
        final String providerName = providerConfiguration.getProviderName();
        final String thirdIdPCode = providerConfiguration.getThirdIdPCode();

        // Cleared before the request, so a provider with no third IdP code drops the stored one
        // even if the login then fails.
        if (TextUtil.isEmptyOrNull(thirdIdPCode)) {
            clearLastLoggedInThirdIdPCode();
        }

        showLoadingIfNeeded(loadingIndicator, activity, providerCredential.getParams());

        AuthLoginApi.LoginCallback loginCallback = new AuthLoginApi.LoginCallback() {
            @Override
            public void onSuccess(AuthToken authToken) {
                hideLoadingOverlay(loadingIndicator);
                saveAuthSession(providerName, authToken, thirdIdPCode);
                try {
                    // Extra params and sub code are persisted for the next token login in
                    // loginForLastLoggedIn. Null values remove the stored entries, so stale
                    // values are not reused.
                    if (providerCredential.getExtraParams() != null) {
                        PreferencesUtil.Store.putJson("authExtraParams", providerCredential.getExtraParams());
                    } else {
                        PreferencesUtil.Store.remove("authExtraParams");
                    }
                } catch (JSONException e) {
                    Logger.e("GamebaseAuth", e.toString());
                }

                if(providerCredential.getSubCode() != null) {
                    PreferencesUtil.Store.putString(
                        "gamebase_sub_code", providerCredential.getSubCode()
                    );
                } else {
                    PreferencesUtil.Store.remove(
                        "gamebase_sub_code"
                    );
                }

                callback.onCallback(authToken, null);
            }

            
            @Override
            public void onError(AuthToken authToken, GamebaseException error) {
                hideLoadingOverlay(loadingIndicator);
                // error is dereferenced, so the login client must pass a non-null error.
                int code = error.getCode();
                Logger.d("GamebaseAuth", "loginWithIdPCredential.onFail, exception.code=" + code);

                switch (code) {
                    case 110:
                    case 101: {
                        
                        callback.onCallback(authToken, error);
                        return;
                    }
                    default:
                        break;
                }

                // In ignore mode for a logged-in user the session is kept, and the provider is
                // logged out only when it differs from the last provider. Otherwise the token is
                // cleared and the provider is logged out.
                boolean ignoreAlreadyLoggedIn = isLoggedInIgnorable(providerCredential);
                if (ignoreAlreadyLoggedIn) {
                    String lastLoggedInProvider = Gamebase.getLastLoggedInProvider();
                    if (!lastLoggedInProvider.equalsIgnoreCase(providerName)) {
                        
                        providerManager.logout(activity, providerName, null);
                    }
                } else {
                    
                    clearAuthToken();
                    providerManager.logout(activity, providerName, null);
                }

                // Code 7 goes to handleBanInfo, which reports null instead of authToken.
                if (error.getCode() == 7) {
                    handleBanInfo(activity, error, callback);
                } else {
                    callback.onCallback(authToken, error);
                }
            }
        };

        loginClient.requestLoginWithIdPCredential(providerConfiguration, providerCredential, loginCallback);
    }

    /**
     * Reads the user id through Gamebase.getUserID() rather than this object's token, then needs
     * ignore_already_logged_in = true on the credential.
     */
    private boolean isLoggedInIgnorable(IdpLoginCredential providerCredential) {
        return !TextUtil.isEmptyOrNull(Gamebase.getUserID()) && isAlreadyLoggedInAllowed(providerCredential);
    }
}
