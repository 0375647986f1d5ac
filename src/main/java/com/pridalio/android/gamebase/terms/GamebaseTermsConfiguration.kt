/*
 * Built only through Builder, whose two flags start false and may be set in any order before build
 * copies them into the immutable configuration. newBuilder is the static entry point for Java.
 */
package com.pridalio.android.gamebase.terms

import com.pridalio.android.gamebase.base.ValueObject

/**
 * Settings of the terms view: show it even when already agreed, and keep the page's font size.
 */
class GamebaseTermsConfiguration private constructor(
    val isForceShow: Boolean,
    val isFixedFontSize: Boolean,
) : ValueObject() {

    class Builder {
        private var forceShow = false
        private var fixedFontSize = false

        /**
         * Returns the same builder, so settings chain.
         */
        fun setForceShow(forceShow: Boolean): Builder = apply { this.forceShow = forceShow }

        fun enableFixedFontSize(enable: Boolean): Builder = apply { this.fixedFontSize = enable }

        fun build(): GamebaseTermsConfiguration = GamebaseTermsConfiguration(forceShow, fixedFontSize)
    }

    companion object {
        @JvmStatic
        fun newBuilder(): Builder = Builder()
    }
}
