/*
 * Declares JsonValue as an empty class with no members or state.
 */
package com.pridalio.android.gamebase.json

class JsonValue
