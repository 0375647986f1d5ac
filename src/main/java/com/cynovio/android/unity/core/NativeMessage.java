package com.cynovio.android.unity.core;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import util.MapJsonConverter;

/**
 * 네이티브 SDK 가 Unity SDK 와 통신하기 위한 메시지입니다.
 * {@link UnityAction#action(CynoVioUnityRequest)}의 결과로 {@link NativeMessage} 객체를 생성하려면 {@link NativeMessage#newBuilder(CynoVioUnityRequest)}를 사용합니다.
 */
public class NativeMessage {
    /**
     * 초기화 에러를 나타내는 결과 코드
     */
    public static final int INITIALIZE_ERROR = 50000;

    private final String TAG = NativeMessage.class.getSimpleName();
    private final String mUri;
    private final String mTransactionId;
    private JSONObject mBody;

    /**
     * 생성자
     *
     * @param uri 액션 식별자
     * @param transactionId 트랜잭션 아이디
     */

    public NativeMessage(String uri, String transactionId) {
        this.mUri = uri;
        this.mTransactionId = transactionId;
    }

    /**
     * {@link CynoVioUnityRequest}에 대응되는 {@link NativeMessage}를 생성하기 위해 {@link Builder}를 생성합니다.
     *
     * @param request 유니티로부터 전달된 요청
     * @return {@link Builder} 빌더 객체
     */
    public static Builder newBuilder(@NonNull CynoVioUnityRequest request) {
        return new Builder(request.getRequestUri(), request.getTransactionId());
    }

    /**
     * {@link UnityAction}에 대응되는 {@link NativeMessage}를 생성하기 위해 {@link Builder}를 생성합니다.
     *
     * @param action 유니티로부터 전달된 액션
     * @return {@link Builder} 빌더 객체
     */
    public static Builder newBuilder(@NonNull UnityAction action) {
        return newBuilder(action.getUri().toUriString(), action.getTransactionId());
    }

    /**
     * 특정 액션에 대응되는 {@link NativeMessage}를 생성하기 위해 {@link Builder}를 생성합니다.
     *
     * @param uri 액션 식별자
     * @param transactionId 트랜잭션 아이디
     * @return {@link Builder} 빌더 객체
     */
    public static Builder newBuilder(@NonNull String uri, @NonNull String transactionId) {
        return new Builder(uri, transactionId);
    }

    /**
     * {@link NativeMessage}가 Unity 에 메시지를 전달하기 위해 JSON 형태의 문자열로 변환합니다.
     *
     * @return JSON 형태의 문자열
     */
    @Override
    public String toString() {
        try {
            // putOpt skips null values, so a null transaction id or uri is left out of the output
            // rather than failing. The shape is {"uri":..., "header":{"transactionId":...},
            // "body":{...}}.
            JSONObject header = new JSONObject().putOpt("transactionId", mTransactionId);
            JSONObject message = new JSONObject().putOpt("uri", mUri).putOpt("header", header);
            // The body stays absent until a Builder's build() has converted it successfully.
            if (mBody != null) {
                message.put("body", mBody);
            }
            return message.toString();
        } catch (JSONException e) {
            UnityLog.e(TAG, e.getMessage(), e);
            // Returns null on failure, so anything passing this string to Unity has to handle
            // null.
            return null;
        }
    }

    public static class Builder {
        private final String TAG = Builder.class.getSimpleName();
        private final NativeMessage mNativeMessage;
        /**
         * The defaults describe a success (isSuccessful true, the SUCCESS code and "Success")
         * until a setter overrides them.
         */
        private boolean mSuccess = true;
        private int mResultCode = CommonPluginResultCode.SUCCESS.getCode();
        private String mResultMessage = "Success";
        private Map<String, Object> mExtras = new HashMap<>();

        private Builder(@NonNull String uri, @NonNull String transactionId) {
            this.mNativeMessage = new NativeMessage(uri, transactionId);
        }

        /**
         * {@link NativeMessage}를 생성합니다.
         *
         * @return {@link NativeMessage} 객체
         */
        public NativeMessage build() {
            Map<String, Object> contentMap = new HashMap<>();
            contentMap.put("isSuccessful", mSuccess);
            contentMap.put("resultCode", mResultCode);
            contentMap.put("resultMessage", mResultMessage);
            // Extras are added last, so an extra named "isSuccessful", "resultCode" or
            // "resultMessage" overwrites the standard field.
            contentMap.putAll(mExtras);

            try {
                mNativeMessage.mBody = new MapJsonConverter(contentMap).toJsonObject();
            } catch (JSONException e) {
                // On conversion failure the message is still returned, keeping whatever body it
                // had before, or none.
                UnityLog.e(TAG, e.getMessage(), e);
            }
            // Repeated build() calls on one Builder return the same instance, carrying the body
            // from the latest call.
            return mNativeMessage;
        }

        /**
         * 네이티브 SDK를 사용하여 주고받는 데이터 정보를 key, value의 Map타입으로 추가 합니다.
         *
         * @param key 정보를 구분하는 key 값
         * @param value key와 매칭되는 데이터 값
         * @return Builder {@link Builder} 객체
         */
        public Builder put(@NonNull String key, @NonNull Object value) {
            mExtras.put(key, value);
            return this;
        }

        /**
         * 결과 코드를 지정합니다. ("resultCode" : 0)
         *
         * @param resultCode 결과 코드
         * @return Builder {@link Builder} 객체
         */
        public Builder setResultCode(int resultCode) {
            this.mResultCode = resultCode;
            return this;
        }

        /**
         * 결과 메시지를 지정합니다. ("resultMessage" : "Success")
         *
         * @param resultMessage 결과 메시지
         * @return Builder {@link Builder} 객체
         */
        public Builder setResultMessage(String resultMessage) {
            this.mResultMessage = resultMessage;
            return this;
        }

        /**
         * 결과의 성공 유무를 지정합니다. ("isSuccessful" : true)
         *
         * @param success 결과의 성공 유무
         * @return Builder {@link Builder} 객체
         */
        public Builder setSuccess(boolean success) {
            this.mSuccess = success;
            return this;
        }
    }
}
