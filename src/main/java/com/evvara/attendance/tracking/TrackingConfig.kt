package com.evvara.attendance.tracking

/** Where and how often the tracking service sends its pings. */
data class TrackingConfig(
    val apiBaseUrl: String,
    val orgCode: String,
    val token: String,
    val deviceUuid: String,
    val intervalSeconds: Long,
)
