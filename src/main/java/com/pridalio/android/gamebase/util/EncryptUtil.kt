package com.pridalio.android.gamebase.util

import android.util.Base64
import com.pridalio.android.gamebase.base.crypto.bytesToHex
import com.pridalio.android.gamebase.base.crypto.hexToBytes
import com.pridalio.android.gamebase.base.log.Logger
import org.json.JSONObject
import javax.crypto.Cipher
import javax.crypto.SecretKeyFactory
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.PBEKeySpec
import javax.crypto.spec.SecretKeySpec

private const val LOG_TAG = "EncryptUtil"

private const val CIPHER_ALGORITHM = "AES"
private const val BLOCK_MODE = "CBC"
private const val BLOCK_MODE_PADDING = "PKCS7Padding"
private const val DIGEST_ALGORITHM = "PBKDF2WithHmacSHA1And8bit"

private val getDefaultStabilityPasswordHex = {
    "<DEFAULT_STABILITY_PASSWORD_HEX>"
}

private val funcHexToString = { input: String ->
    String(hexToBytes(input), Charsets.UTF_8)
}
private val getLaunchingSecretKeySuffixHex = { "<LAUNCHING_SECRET_KEY_SUFFIX_HEX>" }
/**
 * The password is the appId followed by the suffix hex decoded as UTF-8 text.
 */
private val funcAppIdToSecretKey = { input: String -> input + funcHexToString(getLaunchingSecretKeySuffixHex()) }

// 복호화 대상 값들의 JSON Path 목록 ('*': 모든 key, '[]': 배열의 각 요소)
private val secureDataPaths = listOf(
    "launching.tcgbClient.stability.appKey",
    "tcProduct.*.appKey",
    "launching.app.idP.*.clientSecret",
    "launching.app.idP.line.channels.[].clientSecret",
    "launching.tcgbClient.forceRemoteSettings.log.appKeyIndicator",
    "launching.tcgbClient.forceRemoteSettings.log.appKeyLog"
)

/**
 * appId 를 받아, 입력 값을 appId 기반의 키로 복호화하는 함수를 반환합니다.
 */
private val funcDecryptLaunchingSecureData: (String) -> ((String) -> String?) = { appId ->
    { input: String -> decryptWithAppId(input, appId) }
}


/**
 * Launching 전문 중 지정된 Path의 값들을 복호화합니다.
 * * appId 를 받아 복호화 시, {AppId}{SecretKey(hexString)} 형태의 String 값으로 복호화 한다.
 * @param s : 복호화 대상 데이터
 * @param appId : 비밀번호 생성에 사용하는 값
 * @return 복호화 후의 데이터를 String 형태로 가공하여 반환, s 가 null 이면 null 반환
 */
internal fun decryptLaunchingSecureData(s: String?, appId: String): String? =
    s?.run {
        transformJsonString(secureDataPaths, funcDecryptLaunchingSecureData(appId))
    }

/**
 * 지정된 HEX 형식의 Password를 사용하여 Input String을 복호화 합니다.
 * * pattern: AES/CBC/PKCS7Padding
 * * digest: PBKDF2WithHmacSHA1And8bit
 * @param input 복호화할 대상의 데이터
 * @param passwordHex 복호화를 위한 패스워드(Hex)
 * @return 성공 시 복호화된 문자열 반환, 실패 시 null 반환
 */
internal fun decryptWithHexPassword(input: String, passwordHex: String = getDefaultStabilityPasswordHex()): String? =
    decryptWithConverter(input, passwordHex, funcHexToString)

/**
 * password, passwordConvertFunc 를 이용하여 복호화 합니다.
 * @param input 복호화 대상 데이터
 * @param passwordBase 복호화에 필요한 값
 * @param passwordConvertFunc passwordBase를 password로 변환하는 함수
 * @return 복호화 성공 시 복호화된 문자열 반환, 실패 시 null 반환
 */
internal fun decryptWithConverter(
    input: String,
    passwordBase: String,
    passwordConvertFunc: (String) -> String
): String? = decryptAesPayload(input, passwordConvertFunc(passwordBase))

/**
 * 원본 JSON 문자열에서 각 Path에 해당하는 데이터를 funcUpdate 로 변경합니다.
 * @receiver String 타입의 원본 JSON
 * @param targetList : 변경 대상 Path list
 * @param funcUpdate : 암복호화 등을 통해 값을 변경하는 동작을 수행하는 함수
 * @return 변경된 값들을 갖는 String 값으로 반환
 */
internal fun String.transformJsonString(
    targetList: List<String>,
    funcUpdate: (it: String) -> String?
): String = JSONObject(this).transformJsonObject(targetList, funcUpdate)

/**
 * 원본 JSONObject에서 각 Path에 해당하는 데이터를 funcUpdate 로 변경합니다.
 * @receiver 원본 JSONObject
 * @param targetList : 변경 대상 Path list
 * @param funcUpdate : 암복호화 등을 통해 값을 변경하는 동작을 수행하는 함수
 * @return 변경된 값들을 갖는 String 값으로 반환
 */
internal fun JSONObject.transformJsonObject(
    targetList: List<String>,
    funcUpdate: (it: String) -> String?
): String {
    for (item in targetList) {
        // Each path is split on "." and applied in list order to the same object, so the receiver
        // is modified in place.
        transformJsonPath(funcUpdate, this, item.split("."), 0)
    }
    return toString()
}

/**
 * 내부에서 사용하는 Json Path 타입
 */
private enum class JsonChildType {
    OBJECT,
    ARRAY
}

/**
 * 마지막 Path depth에 다다를때까지 재귀 호출합니다.
 * 마지막 Path depth에 해당하는 값에 대해 decryptFunc 를 적용한 후, 값을 변경합니다.
 * 마지막 path가 아니면 key가 '*'인지 확인하고, 마지막 path까지 계속 재귀 호출합니다.
 * @param decryptFunc : 값을 변경하는 함수
 * @param json : 대상 JSONObject
 * @param path : 분리된 Path 목록
 * @param depth : Path 목록에서의 현재 index
 */
private fun transformJsonPath(
    decryptFunc: (String) -> String?,
    json: JSONObject,
    path: List<String>,
    depth: Int
) {
    if (path.isEmpty()) {
        return
    }
    val key = path[depth]

    // 마지막 Path
    if (path.size - 1 == depth) {
        if (json.has(key)) {
            try {
                // A null from decryptFunc makes org.json's put remove the key, so a value that
                // fails to decrypt is dropped, not kept encrypted. Any exception here leaves the
                // value unchanged.
                val value = json.getString(key)
                // 복호화/암호화 메서드 호출
                json.put(key, decryptFunc(value))
            } catch (_: Exception) {
            }
        }
        return
    }

    // Path 다음 Key Value가 Object 형태 혹은 Array 형태인지 조사
    val nextDepth = depth + 1
    // A following "[]" segment marks the value at key as an array.
    val childType = if (path.size > nextDepth) {
        // 다음 Path가 '[]' 케이스를 가지고 있으면 Array로 판단
        when (path[nextDepth]) {
            "[]" -> JsonChildType.ARRAY
            else -> JsonChildType.OBJECT
        }
    } else {
        JsonChildType.OBJECT
    }

    if (json.has(key)) {
        when (childType) {
            JsonChildType.OBJECT -> {
                // Object type
                try {
                    val childJson = json.getJSONObject(key)
                    transformJsonPath(decryptFunc, childJson, path, depth + 1)
                } catch (_: Exception) {
                }
            }

            JsonChildType.ARRAY -> {
                // Array type
                val items = json.getJSONArray(key)

                val length = items.length()
                for (idx in 0 until length) {
                    // depth + 2 skips the "[]" segment: for "...channels.[].clientSecret", every
                    // element of channels is searched for clientSecret. Elements must be objects,
                    // and this branch has no catch.
                    transformJsonPath(decryptFunc, items.getJSONObject(idx), path, depth + 2)
                }
            }
        }
    }

    // "*" applies the rest of the path to every child of this object, e.g. "tcProduct.*.appKey"
    // reaches appKey under each tcProduct entry. Every child must be an object, and exceptions
    // here are not caught.
    if (key == "*") {
        json.keys()
            .forEach {
                val childJson = json.getJSONObject(it)
                transformJsonPath(decryptFunc, childJson, path, depth + 1)
            }
    }
}

/**
 * 지정된 Password를 사용하여 Input String을 복호화 합니다.
 *
 * pattern: AES/CBC/PKCS7Padding
 *
 * digest: PBKDF2WithHmacSHA1And8bit
 *
 * @param input 복호화 대상의 Base64로 인코딩된 문자열
 * @param password 문자열 형태의 패스워드
 * @return 성공 시 복호화된 문자열, 실패 시 null 반환
 */
internal fun decryptAesPayload(input: String, password: String): String? {
    val algorithm = "${CIPHER_ALGORITHM}/${BLOCK_MODE}/${BLOCK_MODE_PADDING}"

    val decodedData = try {
        // Invalid Base64 returns null instead of throwing.
        Base64.decode(input, Base64.DEFAULT)
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.w(LOG_TAG, "Failed to decode Base64 : ${e.message}")
        return null
    }
    val fileSize = decodedData.size

    // Layout after Base64: fixed markers at bytes 8–11, 12–15 and the four bytes before the last
    // eight, ciphertext from byte 16, and an 8-byte salt at the end. Bytes 0–7 are not read. Fewer
    // than 16 bytes makes slice throw.
    val header1 = bytesToHex(decodedData.slice(8 until 12).toByteArray())
    val header2 = bytesToHex(decodedData.slice(12 until 16).toByteArray())
    val header3 = bytesToHex(decodedData.slice((fileSize - 12) until (fileSize - 8)).toByteArray())

    if (header1 != "24393921" || header2 != "6d6e5f65" || header3 != "53286b23") {
        Logger.w(LOG_TAG, "This is wrong encrypted string!")
        return null
    }

    val salt = decodedData.slice((fileSize - 8) until fileSize)
    // Example: a 60-byte payload gives ciphertext bytes 16–47 (32 bytes) and salt bytes 52–59.
    val cipherText =
        decodedData.slice(16 until (fileSize - 12)) // 16부터 시작

    // PBKDF2WithHmacSHA1And8bit, salt, 325, 384bit, iv size 128bit, pattern : AES/CBC/PKCS7Padding
    val factory = SecretKeyFactory.getInstance(DIGEST_ALGORITHM)
    // 325 iterations and 384 bits give 48 bytes, split into a 32-byte AES key and a 16-byte IV, so
    // the IV depends only on password and salt.
    val spec = PBEKeySpec(
        password.toCharArray(),
        salt.toByteArray(),
        325,
        384
    )
    val derivedBytes = factory.generateSecret(spec).encoded
    val secretKeyBytes = derivedBytes.slice(0 until 32)
    val iv = derivedBytes.slice(32 until 48).toByteArray()

    val secretKey = SecretKeySpec(secretKeyBytes.toByteArray(), CIPHER_ALGORITHM)

    try {
        // A wrong password or damaged ciphertext usually fails padding in doFinal and ends as null
        // here.
        val cipher = Cipher.getInstance(algorithm)
        cipher.init(Cipher.DECRYPT_MODE, secretKey, IvParameterSpec(iv))

        return String(cipher.doFinal(cipherText.toByteArray()), Charsets.UTF_8)
    } catch (e: Exception) {
        e.printStackTrace()
        Logger.w(LOG_TAG, "Failed to decrypt : ${e.message}")
    }

    return null
}

/**
 * Input String을 {appId}{SecretKey} 형태의 패스워드로 복호화합니다.
 * @param input : 복호화 대상 데이터
 * @param appId : 패스워드 생성에 사용하는 값
 * @return 성공 시 복호화된 문자열, 실패 시 null 반환
 */
internal fun decryptWithAppId(input: String, appId: String): String? =
    decryptWithConverter(input, appId, funcAppIdToSecretKey)
