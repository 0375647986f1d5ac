/*
 * execute checks the app key and the service, then asks the service for a token. When a token
 * arrives, register runs on a shared background thread. It posts the token, the previously saved
 * token, the config fields and the agreement to the server. It parses the answer's header and
 * saves the token only after the server confirms it. Every outcome, failure or success, ends in
 * complete, which runs the callback on the main thread.
 */
package task;

import android.content.Context;

import androidx.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import core.PushAgreement;
import core.PushClient;
import core.PushConfig;
import core.PushService;
import core.PushResult;
import core.TokenCallback;
import core.TokenInfo;
import core.TokenRegisterCallback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import settings.PushSettings;
import util.MainThreadRunner;
import util.StringUtils;

/**
 * Gets a token from the client's messaging service, registers it with the push server (POST
 * {server}/tokens) and saves it in {@link PushSettings}. The callback runs on the main thread.
 */
public class TokenRegisterTask {
    /**
     * Shared by all tasks, so registrations across the process run one after another.
     */
    private static final Executor EXECUTOR = Executors.newSingleThreadExecutor();
    /**
     * Base client; each request builds a copy with its own timeouts, and the copy shares this
     * client's connection pool.
     */
    private static final OkHttpClient HTTP = new OkHttpClient();

    @NonNull
    private final Context context;
    @NonNull
    private final PushClient client;
    private final PushAgreement agreement;
    @NonNull
    private final TokenRegisterCallback callback;

    public TokenRegisterTask(@NonNull Context context, @NonNull PushClient client, PushAgreement agreement,
                             @NonNull TokenRegisterCallback callback) {
        this.context = context.getApplicationContext();
        this.client = client;
        this.agreement = agreement;
        this.callback = callback;
    }

    public void execute() {
        // A missing app key is reported as NOT_INITIALIZED without contacting the messaging
        // service.
        if (StringUtils.isEmpty(client.getConfig().getAppKey())) {
            complete(new PushResult(PushResult.NOT_INITIALIZED, "App key is empty."), null);
            return;
        }

        final PushService service = client.getService();
        if (service == null) {
            // The client supplies the result that explains why it has no service.
            complete(client.getServiceError(), null);
            return;
        }

        service.requestToken(context, new TokenCallback() {
            @Override
            public void onTokenReceived(@NonNull PushResult result, final String token) {
                // A failed token request is passed to the callback unchanged and no registration
                // is attempted.
                if (!result.isSuccess()) {
                    complete(result, null);
                    return;
                }
                // register makes a blocking HTTP call, so it is moved off whatever thread
                // delivered the token.
                EXECUTOR.execute(new Runnable() {
                    @Override
                    public void run() {
                        register(service.getPushType(), token);
                    }
                });
            }
        });
    }

    private void register(@NonNull String pushType, @NonNull String token) {
        PushSettings settings = PushSettings.getInstance(context);
        PushConfig config = client.getConfig();
        int timeout = client.getOptions().getTimeoutMillis();
        try {
            // oldToken is the token saved from the last confirmed registration of this type, null
            // the first time, so the server can replace it.
            JSONObject body = new JSONObject()
                    .put("appKey", config.getAppKey())
                    .put("serviceZone", config.getServiceZone() != null ? config.getServiceZone().getValue() : null)
                    .put("pushType", pushType)
                    .put("token", token)
                    .put("oldToken", settings.getSavedToken(context, pushType))
                    .put("userId", config.getUserId())
                    .put("deviceId", config.getDeviceId())
                    .put("agreement", agreement != null ? agreement.toJsonObject() : null);
            // The options' timeout applies separately to connecting and to reading; for example,
            // 5000 allows up to 5 s for each.
            OkHttpClient http = HTTP.newBuilder().connectTimeout(timeout, TimeUnit.MILLISECONDS)
                    .readTimeout(timeout, TimeUnit.MILLISECONDS).build();
            JSONObject header;
            // If no server URL is set, the URL becomes "null/tokens", which OkHttp rejects with
            // IllegalArgumentException, caught below.
            try (Response response = http.newCall(new Request.Builder()
                    .url(settings.getServerUrl() + "/tokens")
                    .post(RequestBody.create(body.toString(), MediaType.get("application/json")))
                    .build()).execute()) {
                // Statuses outside 200–299 end the task with SERVER_ERROR and the body is not
                // read.
                if (!response.isSuccessful()) {
                    complete(new PushResult(PushResult.SERVER_ERROR, "Push server answered " + response.code()), null);
                    return;
                }
                // The body must be a JSON object with a "header" object, otherwise JSONException
                // is thrown.
                header = new JSONObject(response.body().string()).getJSONObject("header");
            }
            // optBoolean gives false when the flag is absent, so a header without isSuccessful
            // counts as a failure, with its resultMessage (or empty text) as the message.
            if (!header.optBoolean("isSuccessful")) {
                complete(new PushResult(PushResult.SERVER_ERROR, header.optString("resultMessage")), null);
                return;
            }
            // The token is saved only after the server confirms it, so the next registration sends
            // it as oldToken.
            settings.setSavedToken(pushType, token);
            complete(PushResult.success(), new TokenInfo(token, config.getUserId()));
        } catch (IOException | JSONException | IllegalArgumentException e) {
            // Network, parse and URL errors all become SERVER_ERROR with the exception attached.
            complete(new PushResult(PushResult.SERVER_ERROR, "Failed to register token: " + e.getMessage(), e), null);
        }
    }

    private void complete(@NonNull final PushResult result, final TokenInfo tokenInfo) {
        // The callback always runs on the main thread, synchronously when complete is already
        // called there.
        MainThreadRunner.run(new Runnable() {
            @Override
            public void run() {
                callback.onComplete(result, tokenInfo);
            }
        });
    }
}
