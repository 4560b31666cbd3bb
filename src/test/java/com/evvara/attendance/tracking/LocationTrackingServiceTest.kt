/*
 * Runs LocationTrackingService under Robolectric against a local HttpServer that records each
 * /gps/ping request as one line: method, Authorization, X-Org-Code, Content-Type and body. setUp
 * grants fine location and enables GPS before any service starts. started sends the START action
 * with all four config extras, and awaitPing feeds a GPS fix and turns the main looper until a
 * ping arrives. Tests read and seed the "attendance_tracking" preferences directly.
 */
package com.evvara.attendance.tracking

import android.app.*
import android.content.Intent
import android.content.pm.PackageInfo
import android.location.*
import android.net.*
import android.os.Looper
import com.evvara.attendance.MainActivity
import com.evvara.attendance.util.VpnDetector
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.util.concurrent.*
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class LocationTrackingServiceTest {
    private val app = RuntimeEnvironment.getApplication()
    private val prefs = app.getSharedPreferences("attendance_tracking", 0)
    private val locations = app.getSystemService(LocationManager::class.java)
    private val pings = LinkedBlockingQueue<String>()
    /**
     * Port 0 lets the OS pick a free port, which url reads back from the bound server.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val url = "http://127.0.0.1:${server.address.port}"

    @Before
    fun setUp() {
        server.createContext("/gps/ping") { exchange ->
            val headers = exchange.requestHeaders
            pings.add("${exchange.requestMethod} ${headers.getFirst("Authorization")} ${headers.getFirst("X-Org-Code")} " +
                "${headers.getFirst("Content-Type")} ${String(exchange.requestBody.readBytes())}")
            // A length of -1 answers 200 with no body.
            exchange.sendResponseHeaders(200, -1)
            exchange.close()
        }
        server.start()
        shadowOf(app).grantPermissions(FINE)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
    }

    @After
    fun tearDown() = server.stop(0)

    private fun started() = Robolectric.buildService(
        LocationTrackingService::class.java,
        Intent("com.example.attendance.tracking.START").putExtra("apiBaseUrl", "$url/").putExtra("orgCode", "ORG")
            .putExtra("token", "T").putExtra("deviceUuid", "D"),
    ).create().startCommand(0, 1)

    /** Reports a fix and turns the main looper until a ping arrives. */
    private fun awaitPing(): String? {
        val fix = Location("gps").apply { latitude = 1.5; longitude = 2.5; accuracy = 4f }
        // Up to 100 rounds, each resending the fix, running posted main-looper work and waiting up
        // to 100 ms, so about ten seconds before null.
        repeat(100) {
            shadowOf(locations).simulateLocation(fix)
            shadowOf(Looper.getMainLooper()).idle()
            pings.poll(100, TimeUnit.MILLISECONDS)?.let { return it }
        }
        return null
    }

    /**
     * Reads the private pingTask field by reflection; it is null when no ping loop was scheduled.
     */
    private fun pingLoop(service: LocationTrackingService) = LocationTrackingService::class.java
        .getDeclaredField("pingTask").apply { isAccessible = true }.get(service) as ScheduledFuture<*>?

    private fun stopsItself(intent: Intent?): Boolean {
        val service = Robolectric.buildService(LocationTrackingService::class.java).create().get()
        // True only when onStartCommand returns START_NOT_STICKY and the service also stopped
        // itself.
        return service.onStartCommand(intent, 0, 1) == Service.START_NOT_STICKY && shadowOf(service).isStoppedBySelf
    }

    @Test
    fun startSavesConfigGoesForegroundAndPostsPing() {
        val notifications = app.getSystemService(NotificationManager::class.java)!!
        // The channel is made first as "Mine", and the service keeps that name.
        notifications.createNotificationChannel(NotificationChannel("attendance_tracking", "Mine", 2))
        val service = shadowOf(started().get())
        assertEquals("T", prefs.getString("token", null))
        assertEquals("Mine", notifications.getNotificationChannel("attendance_tracking").name)
        // The foreground notification has id 22001, and its tap intent opens MainActivity.
        assertEquals(22001, service.lastForegroundNotificationId)
        val tap = shadowOf(service.lastForegroundNotification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        // The body carries the fix's 1.5, 2.5 and accuracy 4 along with the extras' D, T and ORG.
        assertEquals(
            "POST Bearer T ORG application/json {\"captured_at\":\"1970-01-01T00:00:00Z\",\"lat\":1.5,\"lng\":2.5," +
                "\"gps_accuracy\":4,\"device_uuid\":\"D\",\"is_mock_location\":false,\"is_vpn_proxy\":false," +
                "\"meta\":{\"provider\":\"gps\"}}",
            awaitPing(),
        )
    }

    @Test
    fun startWithoutExtrasUsesSavedConfigOrStops() {
        assertTrue(stopsItself(null))
        // An intent with no action and no deviceUuid also stops. Once all four values are saved, a
        // null intent starts the service and pings with the saved org.
        assertTrue(stopsItself(Intent().putExtra("apiBaseUrl", url).putExtra("orgCode", "O").putExtra("token", "T")))
        prefs.edit().putString("apiBaseUrl", url).putString("orgCode", "SAVED").putString("token", "T")
            .putString("deviceUuid", "D").commit()
        assertFalse(stopsItself(null))
        assertTrue(awaitPing()!!.startsWith("POST Bearer T SAVED "))
    }

    @Test
    fun stopAndDestroyCancelThePingLoopAndForgetTheToken() {
        // One round sends STOP and the other destroys. Either way the loop is cancelled, the token
        // is removed, and a later null-intent start stops.
        for (stop in listOf(Intent("com.example.attendance.tracking.STOP"), null)) {
            val service = started()
            val loop = pingLoop(service.get())!!
            if (stop != null) service.withIntent(stop).startCommand(0, 2) else {
                // The fix of a request still pending arrives after destroy.
                while (shadowOf(locations).getLocationRequests("gps").isEmpty()) Thread.sleep(9)
                service.destroy()
                shadowOf(locations).simulateLocation(Location("gps"))
                shadowOf(Looper.getMainLooper()).idle()
            }
            assertTrue(loop.isCancelled)
            assertNull(prefs.getString("token", null))
            assertTrue(stopsItself(null))
        }
    }

    @Test
    fun withoutLocationPermissionItGoesForegroundAndSendsNoPing() {
        shadowOf(app).denyPermissions(FINE)
        val service = started().get()
        // Without fine location the service still goes foreground with id 22001 but schedules no
        // ping loop.
        assertEquals(22001, shadowOf(service).lastForegroundNotificationId)
        assertNull(pingLoop(service))
    }

    @Test
    fun vpnProxyAndMockLocationAppAreReported() {
        val connectivity = app.getSystemService(ConnectivityManager::class.java)!!
        val vpn = ShadowNetworkCapabilities.newInstance()
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, vpn)
        shadowOf(app.packageManager).installPackage(
            PackageInfo().apply {
                packageName = "com.fake.gps"
                requestedPermissions = arrayOf("android.permission.ACCESS_MOCK_LOCATION")
            },
        )
        // A VPN transport on the active network and an installed package requesting
        // ACCESS_MOCK_LOCATION give is_vpn_proxy true and name that package as mock_location_app.
        started()
        assertTrue(awaitPing()!!.endsWith("\"is_vpn_proxy\":true,\"meta\":{\"provider\":\"gps\",\"mock_location_app\":\"com.fake.gps\"}}"))
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, null)
        assertFalse(VpnDetector.isVpnOrProxyActive(app))
        shadowOf(connectivity).setProxyForNetwork(null, ProxyInfo.buildDirectProxy("proxy.local", 3128))
        // With no capabilities the detector reports false, and a direct proxy set with no network,
        // at proxy.local port 3128, makes it report true.
        assertTrue(VpnDetector.isVpnOrProxyActive(app))
    }

    private companion object {
        const val FINE = "android.permission.ACCESS_FINE_LOCATION"
    }
}
