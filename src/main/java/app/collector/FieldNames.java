/*
 * Lists the field names a collector may send: common ones included in every collection and
 * optional ones added only when a policy names them. Both getters return the arrays themselves,
 * not copies, so callers must copy before changing them, as DataCollector does.
 */
package app.collector;

public class FieldNames {
    // INDICATOR, FEATURE 에 공통으로 들어가는 값
    private static final String[] COMMON_FIELDS = {
            "toastSDKVersion",
            "tcProjectID",

            // 디바이스 정보
            "deviceModel",
            "manufacturer",
            "scrRes", // 화면크기
            // 플랫폼
            "platform",
            "platformVersion",

            // 앱 정보
            "appVersion",
            "appIdentifier",

            // 디바이스의 여러가지 ID 정보
            "networkType",
            "androidID",
            "adid",
            "setupID",
            "initID",
            "activityID",

            // 국가 및 통신 정보
            "deviceCountryCode",
            "usimCountryCode",
            "carrier",
            "carrierCode",
            "languageCode",
    };

    /**
     * userID here is the one field collect leaves out of the body when its value is missing.
     */
    private static final String[] OPTIONAL_FIELDS = {
            "userID",
            "ip",
            "appDetail",
            "macAddr",
            "bthList"
    };

    static String[] getCommonFields() {
        return COMMON_FIELDS;
    }

    static String[] getOptionalFields() {
        return OPTIONAL_FIELDS;
    }
}
