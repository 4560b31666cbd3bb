/*
 * Runs a foreground service that, on a fixed schedule, takes one high-accuracy location fix and
 * POSTs it as JSON to the configured API's /gps/ping endpoint. onStartCommand gets a
 * TrackingConfig from the intent extras or, failing that, from the "attendance_tracking"
 * preferences. It saves that config, posts an ongoing notification and schedules requestLocation
 * on a single-thread scheduler. The success listener hands sendPing back to that same scheduler.
 * The STOP action and onDestroy both cancel the schedule and remove the stored token, so a later
 * restart without extras finds no complete config and stops.
 */
package com.evvara.attendance.tracking

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.os.IBinder
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.location.CurrentLocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.google.android.gms.tasks.CancellationTokenSource
import com.evvara.attendance.MainActivity
import com.evvara.attendance.util.MockLocationDetector
import com.evvara.attendance.util.VpnDetector
import java.net.HttpURLConnection
import java.net.URL
import java.time.Instant
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit
import org.json.JSONObject

class LocationTrackingService : Service() {
    /**
     * One thread runs both the periodic location requests and the pings, so a slow ping delays the
     * next scheduled request instead of overlapping it.
     */
    private val scheduler = Executors.newSingleThreadScheduledExecutor()
    /**
     * Handle to the current fixed-rate schedule, kept so a new start or a stop can cancel it.
     */
    private var pingTask: ScheduledFuture<*>? = null

    private fun requestLocation(config: TrackingConfig) {
        val fineGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        val coarseGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        // Either permission is enough. With neither, this tick does nothing and the schedule keeps
        // running.
        if (!fineGranted && !coarseGranted) {
            return
        }

        val client = LocationServices.getFusedLocationProviderClient(this)
        // A cached fix up to 10 seconds old may be returned instead of a fresh one.
        val request = CurrentLocationRequest.Builder()
            .setPriority(Priority.PRIORITY_HIGH_ACCURACY)
            .setMaxUpdateAgeMillis(10000L)
            .build()

        // The request is asynchronous: this tick returns at once and the fix arrives later in the
        // listener.
        client.getCurrentLocation(request, CancellationTokenSource().token)
            .addOnSuccessListener { location: Location? ->
                // A fix that arrives after onDestroy has shut the scheduler down is dropped.
                if (location != null && !scheduler.isShutdown) {
                    // The listener runs on the main thread, so the network call is moved off it.
                    scheduler.execute {
                        try {
                            sendPing(config, location)
                        } catch (e: Exception) {
                            // A failed ping is dropped; the next interval sends a fresh one.
                        }
                    }
                }
            }
            .addOnFailureListener { }
    }

    private fun sendPing(config: TrackingConfig, location: Location) {
        // Trailing slashes are trimmed, so a base of "api/" gives "api/gps/ping" rather than
        // "api//gps/ping".
        val url = URL(config.apiBaseUrl.trimEnd('/') + "/gps/ping")
        val isMockLocation = location.isFromMockProvider
        val isVpnProxy = VpnDetector.isVpnOrProxyActive(this)
        // A null result leaves mock_location_app out of meta.
        val mockLocationApp = MockLocationDetector.findMockLocationApp(this)

        val body = JSONObject()
        // The fix's own timestamp, not the send time, is sent as ISO-8601 UTC, so a cached fix
        // keeps its capture time.
        body.put("captured_at", Instant.ofEpochMilli(location.time).toString())
        body.put("lat", location.latitude)
        body.put("lng", location.longitude)
        // Optional readings are sent only when the provider reports them, so the server sees a
        // missing key rather than a zero.
        if (location.hasAccuracy()) {
            body.put("gps_accuracy", location.accuracy.toDouble())
        }
        if (location.hasSpeed()) {
            body.put("speed_mps", location.speed.toDouble())
        }
        if (location.hasBearing()) {
            body.put("bearing_deg", location.bearing.toDouble())
        }
        body.put("device_uuid", config.deviceUuid)
        body.put("is_mock_location", isMockLocation)
        body.put("is_vpn_proxy", isVpnProxy)
        val meta = JSONObject()
        // A missing provider name is sent as an empty string, so the key is always present.
        meta.put("provider", location.provider ?: "")
        if (mockLocationApp != null) {
            meta.put("mock_location_app", mockLocationApp)
        }
        body.put("meta", meta)
        val payload = body.toString()

        val connection = url.openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        // Both timeouts are 15 seconds. A timeout throws, and the catch in requestLocation drops
        // that ping.
        connection.connectTimeout = 15000
        connection.readTimeout = 15000
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("Accept", "application/json")
        connection.setRequestProperty("Authorization", "Bearer " + config.token)
        connection.setRequestProperty("X-Org-Code", config.orgCode)
        try {
            connection.outputStream.use { it.write(payload.toByteArray(Charsets.UTF_8)) }
            // Reading responseCode completes the request. For 4xx and 5xx the body comes from
            // errorStream, since inputStream throws for those codes.
            val responseStream = if (connection.responseCode >= 400) {
                connection.errorStream
            } else {
                connection.inputStream
            }
            // The response body is drained but not used.
            responseStream?.use { it.readBytes() }
        } finally {
            // This runs even when writing or reading throws, so the connection is released before
            // the exception reaches the caller.
            connection.disconnect()
        }
    }

    /**
     * Started only, never bound.
     */
    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // cancel(false) lets a running tick finish, and shutdownNow below then interrupts running
        // work and drops queued tasks.
        pingTask?.cancel(false)
        pingTask = null
        // Removing only the token is enough to block a restart from the saved preferences, because
        // the fallback needs all four strings.
        getSharedPreferences("attendance_tracking", MODE_PRIVATE)
            .edit()
            .remove("token")
            .apply()
        scheduler.shutdownNow()
        super.onDestroy()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            // The system passes a null intent when it restarts a START_STICKY service, so that
            // case falls through to the preferences fallback.
            null, ACTION_START -> Unit
            ACTION_STOP -> {
                pingTask?.cancel(false)
                pingTask = null
                getSharedPreferences("attendance_tracking", MODE_PRIVATE)
                    .edit()
                    .remove("token")
                    .apply()
                // stopSelf leads to onDestroy, which repeats this cleanup and shuts the scheduler
                // down.
                stopSelf()
                return START_NOT_STICKY
            }
            else -> return START_NOT_STICKY
        }

        // The intent's values are used only when all four strings are present. If any is missing,
        // the whole intent is ignored and the preferences are tried, and intervalSeconds defaults
        // to 60 in both paths.
        val config = intent?.let {
            val apiBaseUrl = it.getStringExtra("apiBaseUrl")
            val orgCode = it.getStringExtra("orgCode")
            val token = it.getStringExtra("token")
            val deviceUuid = it.getStringExtra("deviceUuid")
            if (apiBaseUrl == null || orgCode == null || token == null || deviceUuid == null) {
                null
            } else {
                TrackingConfig(
                    apiBaseUrl = apiBaseUrl,
                    orgCode = orgCode,
                    token = token,
                    deviceUuid = deviceUuid,
                    intervalSeconds = it.getLongExtra("intervalSeconds", 60),
                )
            }
        } ?: run {
            val prefs = getSharedPreferences("attendance_tracking", MODE_PRIVATE)
            val apiBaseUrl = prefs.getString("apiBaseUrl", null)
            val orgCode = prefs.getString("orgCode", null)
            val token = prefs.getString("token", null)
            val deviceUuid = prefs.getString("deviceUuid", null)
            if (apiBaseUrl == null || orgCode == null || token == null || deviceUuid == null) {
                null
            } else {
                TrackingConfig(
                    apiBaseUrl = apiBaseUrl,
                    orgCode = orgCode,
                    token = token,
                    deviceUuid = deviceUuid,
                    intervalSeconds = prefs.getLong("intervalSeconds", 60),
                )
            }
        }

        if (config == null) {
            stopSelf()
            return START_NOT_STICKY
        }

        // Saving the config lets a restart with a null intent resume with the same values.
        getSharedPreferences("attendance_tracking", MODE_PRIVATE)
            .edit()
            .putString("apiBaseUrl", config.apiBaseUrl)
            .putString("orgCode", config.orgCode)
            .putString("token", config.token)
            .putString("deviceUuid", config.deviceUuid)
            .putLong("intervalSeconds", config.intervalSeconds)
            .apply()

        val channelId = "attendance_tracking"
        val manager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        // The channel is created only once, and later starts reuse it.
        if (manager.getNotificationChannel(channelId) == null) {
            manager.createNotificationChannel(
                NotificationChannel(channelId, "Attendance Tracking", NotificationManager.IMPORTANCE_LOW),
            )
        }

        val openIntent = PendingIntent.getActivity(
            this,
            0,
            Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )

        val notification = NotificationCompat.Builder(this, channelId)
            .setContentTitle("Attendance tracking")
            .setContentText("Location tracking is active")
            .setSmallIcon(applicationInfo.icon)
            .setContentIntent(openIntent)
            .setOngoing(true)
            .build()

        // This comes before the permission check, so every start that gets this far enters the
        // foreground, even if no pings are then scheduled.
        startForeground(22001, notification)

        val trackingPermissionOk =
            ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED
        if (!trackingPermissionOk) {
            // Without location permission the service stays in the foreground with nothing
            // scheduled, and START_STICKY still asks for a restart.
            return START_STICKY
        }

        // Cancelling first makes a repeated START replace the old schedule rather than run a
        // second one beside it.
        pingTask?.cancel(false)
        // The first request runs at once. The period is clamped to 10 through 3600 seconds, so 5
        // becomes 10 and 7200 becomes 3600.
        pingTask = scheduler.scheduleAtFixedRate(
            { requestLocation(config) },
            0,
            config.intervalSeconds.coerceIn(10, 3600),
            TimeUnit.SECONDS,
        )

        return START_STICKY
    }

    companion object {
        /**
         * Only these two actions, or no action, are handled. Any other action returns without
         * starting anything.
         */
        private const val ACTION_START = "com.example.attendance.tracking.START"
        private const val ACTION_STOP = "com.example.attendance.tracking.STOP"
    }
}
