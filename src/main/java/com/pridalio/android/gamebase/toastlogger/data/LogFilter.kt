package com.pridalio.android.gamebase.toastlogger.data

/** The filter that kept a log from being sent. */
class LogFilter(val name: String)
