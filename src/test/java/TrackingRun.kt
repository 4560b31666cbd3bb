/*
 * Drives LocationTrackingService under Robolectric for a set number of seconds: grants fine
 * location, enables the GPS provider, starts the service with a START intent carrying its
 * settings, then feeds one fixed location every 200 ms and idles the main looper so queued
 * callbacks run.
 */
import android.content.Intent
import android.location.*
import android.os.Looper
import com.evvara.attendance.tracking.LocationTrackingService
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf

/** Runs the tracking service under Robolectric; settings: -Dlat, -Dlng, -DapiBaseUrl, -Dseconds. */
@RunWith(RobolectricTestRunner::class)
class TrackingRun {
    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION")
        val locations = app.getSystemService(LocationManager::class.java)
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        val fix = Location(LocationManager.GPS_PROVIDER)
        // A missing -Dlat or -Dlng property throws here.
        fix.latitude = System.getProperty("lat").toDouble()
        fix.longitude = System.getProperty("lng").toDouble()
        // intervalSeconds goes in as a Long extra of 10.
        val start = Intent("com.example.attendance.tracking.START")
            .putExtra("apiBaseUrl", System.getProperty("apiBaseUrl"))
            .putExtra("orgCode", "ORG1")
            .putExtra("token", "run-token")
            .putExtra("deviceUuid", "run-device")
            .putExtra("intervalSeconds", 10L)
        val service = Robolectric.buildService(LocationTrackingService::class.java, start).create().startCommand(0, 1)
        // With -Dseconds=30 the loop ends 30000 ms from now, about 150 rounds of 200 ms.
        val end = System.currentTimeMillis() + 1000 * System.getProperty("seconds").toLong()
        while (System.currentTimeMillis() < end) {
            // Each fix is stamped with the current time before it is simulated.
            fix.time = System.currentTimeMillis()
            shadowOf(locations).simulateLocation(fix)
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(200)
        }
        // Tears the service down once the loop ends.
        service.destroy()
    }
}
