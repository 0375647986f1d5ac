/*
 * Names the customer-service page kinds a launching setting can choose.
 */
package com.pridalio.android.gamebase.contact

/**
 * Kind of customer-service page that launching's csType names.
 */
enum class ContactUrlType {
    NONE,
    NOT_DEFINED,
    GAMEBASE,
    TOAST,
    CUSTOM,
}
