/*
 * Fetches image notice info over the web socket and shows it as a popup or rolling display.
 * requestImageNoticeInfo calls requestImageNoticeInfoInternal, which sends an ImageNoticesRequest.
 * onImageNoticeResponse turns the reply into an ImageNoticeInfo or an error, and the lambda in
 * requestImageNoticeInfo then chooses a display by the notice type. The chosen display is kept in
 * a field so that stop() can reach it later. The caller's callbacks are wrapped to add logging
 * before forwarding.
 */
package com.pridalio.android.gamebase.analyticsimpl

import android.app.Activity
import com.pridalio.android.gamebase.GamebaseCallback
import com.pridalio.android.gamebase.GamebaseDataCallback
import com.pridalio.android.gamebase.GamebaseWebSocket
import com.pridalio.android.gamebase.base.GamebaseError
import com.pridalio.android.gamebase.base.GamebaseException
import com.pridalio.android.gamebase.base.ValueObject
import com.pridalio.android.gamebase.base.log.Logger
import com.pridalio.android.gamebase.exceptions.GamebaseErrors
import com.pridalio.android.gamebase.imagenotice.ImageNoticeConfiguration
import com.pridalio.android.gamebase.imagenotice.PopupImageNoticeManager
import com.pridalio.android.gamebase.imagenotice.RollingImageNoticeManager
import com.pridalio.android.gamebase.imagenotice.data.ImageNoticeInfo
import com.pridalio.android.gamebase.imagenotice.support.ImageNoticeDisplay
import com.pridalio.android.gamebase.launching.ImageNoticesRequest
import com.pridalio.android.gamebase.websocket2.GamebaseResponse
import com.pridalio.android.gamebase.websocket2.ResponseCallback

class ImageNoticeManager(private val webSocket: GamebaseWebSocket) {
    /**
     * Set to the display created by the latest request that had a known type; it stays null until
     * then and is replaced on each later show.
     */
    private var imageNoticeDisplay: ImageNoticeDisplay? = null

    /**
     * Passes a null error to the current display's handleError. Before any display was created,
     * the safe call makes this do nothing.
     */
    fun stop() {
        imageNoticeDisplay?.handleError(null)
    }

    fun requestImageNoticeInfo(activity: Activity, imageNoticeConfiguration: ImageNoticeConfiguration?, closeCallback: GamebaseCallback?, eventCallback: GamebaseDataCallback<String>?) {
        Logger.d(TAG, "requestImageNoticeInfo()")

        // closeCallback acts as the completion callback. It gets the error on failure, null when there is
        // nothing to show, and the close result once a shown notice ends.
        requestImageNoticeInfoInternal { result, error ->
            if (GamebaseErrors.isFailure(error)) {
                Logger.w(TAG, "requestImageNoticeInfo failed : $error")
                closeCallback?.onCallback(error)
                return@requestImageNoticeInfoInternal
            }

            if (result == null) {
                closeCallback?.onCallback(null)
                return@requestImageNoticeInfoInternal
            }

            Logger.v(TAG, "imageNoticeInfo : $result")

            // Parsed info without a notice is treated like no info, so closeCallback receives null
            // and nothing is shown.
            if (!result.hasImageNotice) {
                closeCallback?.onCallback(null)
                return@requestImageNoticeInfoInternal
            }

            val imageNoticeCallback = GamebaseCallback { gamebaseError ->
                Logger.d(TAG, "requestImageNoticeInfo.onClose(${gamebaseError?.code} ${gamebaseError?.message})")
                closeCallback?.onCallback(gamebaseError)
            }

            val imageNoticeEventCallback = GamebaseDataCallback<String> { data, gamebaseError ->
                Logger.d(TAG, "requestImageNoticeInfo.onEvent($data)")
                eventCallback?.onCallback(data, gamebaseError)
            }

            // The type is compared with exact, case-sensitive strings. Any other value, such as
            // "popup" or "BANNER", sends error code 8003 to closeCallback and shows nothing.
            when (result.type) {
                "POPUP" -> {
                    // The display is stored before it is shown, so a stop() call made while it is
                    // open reaches this instance.
                    imageNoticeDisplay = PopupImageNoticeManager()
                    imageNoticeDisplay?.showImageNotice(activity, imageNoticeConfiguration, result, imageNoticeCallback, imageNoticeEventCallback)
                }
                "ROLLING" -> {
                    imageNoticeDisplay = RollingImageNoticeManager()
                    imageNoticeDisplay?.showImageNotice(activity, imageNoticeConfiguration, result, imageNoticeCallback, imageNoticeEventCallback)
                }
                else -> {
                    Logger.w(TAG, "type ${result.type} is not one of ROLLING or POPUP")
                    closeCallback?.onCallback(GamebaseError.newError("com.pridalio.android.gamebase.GamebaseImageNotice", 8003))
                }
            }
        }
    }

    /**
     * The reply arrives asynchronously on the ResponseCallback, whose first argument is ignored.
     * Parsing is handed to onImageNoticeResponse.
     */
    private fun requestImageNoticeInfoInternal(dataCallback: GamebaseDataCallback<ImageNoticeInfo>) {
        Logger.d(TAG, "requestImageNoticeInfoInternal()")

        val imageNoticeResponseCallback = ResponseCallback { _, response, error ->
            onImageNoticeResponse(dataCallback, response, error)
        }

        webSocket.request(ImageNoticesRequest(), imageNoticeResponseCallback)
    }

    /**
     * A transport error passed in is kept as it is. Otherwise a null response becomes error 8999
     * with "response is null" appended. A successful response has its body parsed into
     * ImageNoticeInfo, and a failed one is converted into an exception. dataCallback is invoked
     * exactly once on every path.
     */
    private fun onImageNoticeResponse(dataCallback: GamebaseDataCallback<ImageNoticeInfo>, response: GamebaseResponse?, error: GamebaseException?) {
        var imageNoticeInfo: ImageNoticeInfo? = null
        var finalError: GamebaseException? = error

        if (finalError == null) {
            if (response == null) {
                Logger.w(TAG, "Request getImageNotices failed (response:null)")
                finalError = GamebaseError.newErrorWithAppendMessage("com.pridalio.android.gamebase.GamebaseImageNotice", 8999, "response is null")
            } else if (response.isSuccess) {
                Logger.v(TAG, "Request getImageNotices successful.")
                imageNoticeInfo = ValueObject.fromJson(response.body, ImageNoticeInfo::class.java)
            } else {
                Logger.w(TAG, "Request getImageNotices failed (${response.message})")
                finalError = response.toGamebaseException("com.pridalio.android.gamebase.GamebaseImageNotice", "getLaunchingStatus")
            }
        }

        dataCallback.onCallback(imageNoticeInfo, finalError)
    }

    companion object {
        private const val TAG = "GamebaseImageNotice"
    }
}
