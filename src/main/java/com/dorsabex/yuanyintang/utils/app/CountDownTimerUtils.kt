package com.dorsabex.yuanyintang.utils.app

/**
 * The Kotlin screens' name for the same verification-code countdown.
 */
typealias CountDownTimerUtils = com.dorsabex.yuanyintang.utils.CountDownTimerUtils
