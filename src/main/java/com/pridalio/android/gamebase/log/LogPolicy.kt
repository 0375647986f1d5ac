/*
 * A plain tag; the constants carry no behavior of their own.
 */
package com.pridalio.android.gamebase.log

/**
 * The log policy launching may force: ON, OFF, or SDK (the SDK's own debug setting).
 */
enum class LogPolicy {
    ON,
    OFF,
    SDK
}
