package com.pridalio.android.gamebase.loading

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewManager
import android.widget.FrameLayout
import android.widget.ImageView
import com.pridalio.android.gamebase.R
import com.pridalio.android.gamebase.util2.WindowSizeUtil

/**
 * 로딩 애니메이션을 잠시 보여주기 위한 클래스
 *
 */
open class LoadingOverlay {
    private var overlayContainer: FrameLayout? = null
    private var loadingView: View? = null
    private var animationDrawable: AnimationDrawable? = null

    // region Internal

    private fun showLoadingOverlay(activity: Activity, loadingOverlay: LoadingOverlay, container: FrameLayout, view: View, processClick: Boolean, showBackground: Boolean) {
        // Runs on the main thread because it is posted there. An overlay shown by an earlier call
        // is taken down first; then the container created in showDelayed becomes the current one
        // and is attached over the whole content area before it is styled and filled.
        hideLoadingOverlay(loadingOverlay)
        loadingOverlay.overlayContainer = container
        loadingOverlay.loadingView = view
        activity.addContentView(loadingOverlay.overlayContainer, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // 붙인 overlay 배경을 설정한다.
        val background = if (showBackground) Color.parseColor("#50000000") else Color.TRANSPARENT
        loadingOverlay.overlayContainer?.setBackgroundColor(background)

        // Without processClick no listener is set, so touches pass through to the views
        // underneath.
        if (processClick) {
            // 터치 이벤트를 소비하여 아래 UI로 전달하지 않음
            loadingOverlay.overlayContainer?.setOnTouchListener { overlay: View?, event: MotionEvent? ->
                onOverlayTouch(overlay, event)
            }
        }

        // overlay에 로딩 이미지를 더한다.
        val size = WindowSizeUtil.dpToPixels(35, activity)
        loadingOverlay.overlayContainer?.addView(loadingOverlay.loadingView, FrameLayout.LayoutParams(size, size, Gravity.CENTER))

        // A null background is tolerated. Any background that is not an AnimationDrawable would
        // throw here, so createLoadingView overrides must keep that rule.
        val animation = loadingOverlay.loadingView?.background as AnimationDrawable?
        loadingOverlay.animationDrawable = animation
        animation?.start()
    }

    /**
     * 로딩 애니메이션 Overlay를 제거한다.
     *
     * @param loadingOverlay 로딩 애니메이션 Overlay.
     */
    private fun hideLoadingOverlay(loadingOverlay: LoadingOverlay) {
        // Stops the animation before detaching. If the container has no parent yet, the parent
        // cast yields null and nothing is removed.
        loadingOverlay.animationDrawable?.stop()
        loadingOverlay.overlayContainer?.visibility = View.INVISIBLE
        loadingOverlay.overlayContainer?.removeView(loadingOverlay.loadingView)
        (loadingOverlay.overlayContainer?.parent as ViewManager?)?.removeView(loadingOverlay.overlayContainer)
    }

    /**
     * UI 터치에 대한 이벤트를 처리한다. 터치 이벤트를 소비하도록 `true`를 반환한다.
     *
     * @param overlay Overlay
     * @param event   MotionEvent
     */
    private fun onOverlayTouch(overlay: View?, event: MotionEvent?): Boolean {
        return true
    }

    private val loadingAnimationResId: Int
        /**
         * 로딩 애니메이션 이미지 리소스 id를 반환한다.
         *
         * @return 이미지 애니메이션 리소스 id
         */
        get() = R.drawable.gamebase_member_webview_login_loading_animation

    /**
     * Open so subclasses can supply another view. Whatever background it has is what
     * showLoadingOverlay starts as the animation.
     */
    open fun createLoadingView(activity: Activity): View {
        val loadingView = ImageView(activity)

        // 로딩 애니메이션 리소스를 배경으로 설정한다.
        loadingView.setBackgroundResource(loadingAnimationResId)
        return loadingView
    }

    // endregion

    fun hide() {
        // Posting to the main looper lets hide be called from any thread. It runs after anything
        // already queued there.
        Handler(Looper.getMainLooper()).post { hideLoadingOverlay(this) }
    }

    fun show(activity: Activity, processClick: Boolean, showBackground: Boolean) {
        showDelayed(activity, processClick, showBackground, 0)
    }

    /**
     * Shows the loading overlay with an animation image after the given delay.
     *
     * @param delayMillis Delay in milliseconds before the overlay is shown
     */
    @SuppressLint("ClickableViewAccessibility")
    fun showDelayed(activity: Activity, processClick: Boolean, showBackground: Boolean, delayMillis: Long) {
        // Each call makes a new container and view. They replace the previous pair when the posted
        // runnable shows them, so a later hide acts on the overlay on screen.
        val container = FrameLayout(activity)
        val view = createLoadingView(activity)

        // With a delay of 0 the overlay still appears only on a later main-loop turn, not during
        // this call.
        Handler(Looper.getMainLooper()).postDelayed({ showLoadingOverlay(activity, this, container, view, processClick, showBackground) }, delayMillis)
    }

    /**
     * 완전 투명한 배경에서 로딩 애니메이션 Overlay를 보여준다.
     *
     * @param activity 액티비티 인스턴스
     */
    fun showPlain(activity: Activity) {
        // No touch blocking and a fully transparent background, so only the animation is visible.
        show(activity,
            processClick = false,
            showBackground = false
        )
    }
}
