/*
 * Holds the Apple ID adapter version string that AppleIdAdapter.getAdapterVersion returns.
 */
package com.pridalio.android.gamebase.auth.appleid.adapter

object AdapterVersion {
    const val VERSION = "2.66.3"
}
