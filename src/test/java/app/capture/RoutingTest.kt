/*
 * Tests TaskDispatcher's other roles. It builds LibraryVersion values and traced components from
 * an InstanceContainer backed by the Robolectric application. It also passes payloads, events,
 * signals, task completions and intents to captured receivers. version renders each result as
 * "name=version," so several kinds compare in one string.
 */
package app.capture

import android.content.Intent
import camera.CameraPayload
import components.*
import eventbus.*
import flow.*
import impl.*
import latch.Gate
import messaging.*
import observers.ObservedPayload
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTrace
import tasks.TaskHandle
import transport.ValueExtractor
import versions.LibraryVersion

@RunWith(RobolectricTestRunner::class)
class RoutingTest {
    private val app = RuntimeEnvironment.getApplication()
    private val container = InstanceContainer { app }

    private fun version(kind: Int): String {
        val version = TaskDispatcher(18, "id", ValueExtractor(kind)).create(container) as LibraryVersion
        return "${version.name}=${version.version},"
    }

    @Test
    fun libraryVersionReportsWhatItsKindSelects() {
        assertEquals("id=,id=26,id=34,id=,", version(4) + version(3) + version(2) + version(1))
        // After the watch feature and installer "store/beta" are set, kind 4 reports watch and
        // kind 1 reports store_beta, with the slash turned into an underscore.
        shadowOf(app.packageManager).setSystemFeature("android.hardware.type.watch", true)
        app.packageManager.setInstallerPackageName(app.packageName, "store/beta")
        assertEquals("id=watch,id=store_beta,", version(4) + version(1))
    }

    @Test
    fun factoryRunsInsideATraceSectionThatAlwaysCloses() {
        val sections = ComponentSpec { ShadowTrace.getCurrentSections().toList() }
        // The factory sees the open trace sections, so getting ["tag"] back shows it runs inside a
        // section named by the tag.
        assertEquals(listOf("tag"), TaskDispatcher(0, "tag", sections).create(container))
        val failing = ComponentSpec { throw IllegalStateException() }
        assertThrows(IllegalStateException::class.java) { TaskDispatcher(0, "tag", failing).create(container) }
        // When the factory throws, the exception reaches the caller and no section is left open.
        assertTrue(ShadowTrace.getCurrentSections().isEmpty())
    }

    @Test
    fun consumerReceivesTheCapturedProducer() {
        val received = mutableListOf<Payload>()
        val camera = CameraPayload()
        val observed = ObservedPayload()
        // Each call passes on the payload captured at construction, not the argument of receive,
        // so the list reads camera, then observed.
        TaskDispatcher(2, camera, Receiver { received.add(it) }).receive(observed)
        TaskDispatcher(0, observed, Receiver { received.add(it) }).receive(camera)
        assertEquals(listOf(camera, observed), received)
    }

    @Test
    fun eventReachesBothSinks() {
        val reached = mutableListOf<Any>()
        val event = Event()
        // Both sinks get the same event, the first sink before the second; the second wraps it in
        // a list to tell them apart.
        TaskDispatcher(0, EventSink { reached.add(it) }, EventSink { reached.add(listOf(it)) }).dispatch(event)
        assertEquals(listOf(event, listOf(event)), reached)
    }

    @Test
    fun signalIsDeliveredAfterThePendingFlagClears() {
        val gate = Gate()
        gate.pending = true
        val pendingAtDelivery = mutableListOf<Boolean>()
        // The sink sees pending as false, so the gate clears it before delivering.
        TaskDispatcher(0, gate, SignalSink { pendingAtDelivery.add(gate.pending) }).onSignal(Signal())
        assertEquals(listOf(false), pendingAtDelivery)
    }

    @Test
    fun thenRemovesThePendingRequest() {
        val pending = PendingRequests()
        pending.requests["a"] = 1
        pending.requests["b"] = 2
        val task = TaskHandle()
        // then returns the given task and removes only key "a".
        assertSame(task, TaskDispatcher(0, pending, "a").then(task))
        assertEquals(mapOf("b" to 2), pending.requests)
    }

    @Test
    fun completedIntentGoesToTheHandler() {
        val handled = mutableListOf<Intent>()
        val intent = Intent("done")
        // The captured intent is handed over whatever task completes.
        TaskDispatcher(0, IntentHandler { handled.add(it) }, intent).onComplete(TaskHandle())
        assertEquals(listOf(intent), handled)
    }
}
