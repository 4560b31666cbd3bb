/*
 * Exercises TaskDispatcher, built from an integer selector plus camera, rendering, flash, focus,
 * zoom, capture and session objects, and checks the values and failures of the FutureHandles it
 * yields. Resolvers are turned into futures by resolve through CameraSupport.toFuture. Results are
 * read with await and errors with failure. Several tests finish the future themselves: the
 * dispatcher puts a Completer in an AtomicReference holder, so the order is resolve, read the
 * holder, then set it.
 */
package app.capture

import android.graphics.*
import android.hardware.camera2.CameraManager
import callback.*
import camera.*
import capturecore.CaptureUseCase
import configkeys.ZoomValue
import effects.EffectRenderer
import gl.GlPipeline
import glutil.InputFormat
import impl.*
import java.io.ByteArrayOutputStream
import java.util.concurrent.*
import java.util.concurrent.atomic.AtomicReference
import listenable.FutureHandle
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import processing.ProcessingPipeline
import session.*
import takepicture.CaptureController
import threads.OrderedExecutor
import zoom.ZoomController

@RunWith(RobolectricTestRunner::class)
class CameraCallbacksTest {
    /**
     * A future that never completes fails as a TimeoutException after five seconds instead of
     * stalling the run.
     */
    private fun await(future: FutureHandle): Any? = future.get(5, TimeUnit.SECONDS)

    private fun resolve(resolver: FutureResolver) = CameraSupport.toFuture(resolver)

    /**
     * assertThrows fails the test if get returns normally, and the unwrapped cause lets callers
     * check the original type and message.
     */
    private fun failure(future: FutureHandle) = assertThrows(ExecutionException::class.java) { future.get() }.cause

    @Test
    fun runtimeInitialisesWithTheDeviceCameras() {
        val app = RuntimeEnvironment.getApplication()
        // Registers camera "0" on the shadow CameraManager so the runtime has one device camera to
        // find, and cameraIds is filled once the init future completes.
        shadowOf(app.getSystemService(CameraManager::class.java)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics())
        val runtime = CameraRuntime(Executors.newSingleThreadExecutor())
        await(resolve(TaskDispatcher(1, runtime, app)))
        assertArrayEquals(arrayOf("0"), runtime.cameraIds)
    }

    @Test
    fun surfaceCompleterWaitsForItsHolder() {
        val holder = AtomicReference<Completer>()
        val surface = resolve(TaskDispatcher(3, SurfaceRequestInfo(null), holder))
        assertFalse(surface.isDone)
        // The holder is read without waiting, so the completer is already there when resolve
        // returns, and the future yields exactly the value set.
        holder.get().set("surface")
        assertEquals("surface", await(surface))
    }

    @Test
    fun renderersInitialiseOnTheirGlThreadUntilReleased() {
        val settings = RenderSettings()
        val renderer = GlPipeline()
        val effects = EffectRenderer()
        await(resolve(TaskDispatcher(renderer, settings)))
        await(resolve(TaskDispatcher(effects, settings)))
        // Init hands the settings object itself to the effects context, and it runs on a GL thread
        // other than the test thread.
        assertTrue(renderer.context.initialized.get() && effects.context.target === settings)
        assertNotSame(Thread.currentThread(), renderer.context.glThread)
        renderer.release()
        effects.release()
        // After release, init requests are never run: the renderer's future still times out after
        // 200 ms, and the effects future is not done.
        val late = resolve(TaskDispatcher(renderer, settings))
        assertThrows(TimeoutException::class.java) { late.get(200, TimeUnit.MILLISECONDS) }
        assertFalse(resolve(TaskDispatcher(effects, settings)).isDone)
    }

    @Test
    fun screenFlashGoesOnAndLeavesTheCompleterInTheHolder() {
        val flash = FlashController(null)
        val holder = AtomicReference<Completer>()
        val lit = resolve(TaskDispatcher(20, flash, holder))
        // Here the completer arrives asynchronously, so this polls up to 500 times at 10 ms, about
        // five seconds, before reading the holder.
        for (i in 0 until 500) if (holder.get() == null) Thread.sleep(10)
        holder.get().set("lit")
        assertTrue(flash.screenFlashOn)
        assertEquals("lit", await(lit))
    }

    @Test
    fun focusAndZoomBecomeCurrentOnTheirExecutors() {
        val focus = FocusController(Executors.newSingleThreadExecutor())
        val action = MeteringAction()
        // The focus future yields the action it was given and the zoom future yields null, and
        // each controller then holds that same object.
        assertSame(action, await(resolve(TaskDispatcher(22, focus, action))))
        val zoom = ZoomController(OrderedExecutor())
        val ratio = ZoomValue(2f)
        assertNull(await(resolve(TaskDispatcher(23, zoom, ratio))))
        assertTrue(focus.action === action && zoom.zoom === ratio)
    }

    /**
     * Chains the pipeline through CaptureUseCase, CaptureController and CaptureBinding with one
     * CaptureStage, calling apply(null) directly, with no resolver.
     */
    private fun takePicture(pipeline: ProcessingPipeline?, stage: MutableOptions): FutureHandle {
        val binding = CaptureBinding(CaptureController(CaptureUseCase(pipeline)))
        return TaskDispatcher(12, binding, arrayListOf(CaptureStage(stage))).apply(null)
    }

    @Test
    fun pictureIsTheTurnedFrameAsJpegOrFailsWithoutPipeline() {
        val renderer = GlPipeline()
        renderer.frame = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888)
        val pipeline = ProcessingPipeline(renderer)
        val unturned = ByteArrayOutputStream()
        renderer.frame.compress(Bitmap.CompressFormat.JPEG, 100, unturned)
        assertArrayEquals(unturned.toByteArray(), await(takePicture(pipeline, MutableOptions.create())) as ByteArray)
        val turned = MutableOptions.create()
        turned.insertOption(CaptureStage.OPTION_ROTATION, 90)
        val jpeg = await(takePicture(pipeline, turned)) as ByteArray
        // Without rotation the picture is byte for byte the frame as quality-100 JPEG; with
        // rotation 90 the 4×2 frame comes back 2×4, so its height is 4.
        assertEquals(4, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size).height)
        assertEquals("Failed to take picture: pipeline is not ready.", failure(takePicture(null, turned))?.message)
    }

    @Test
    fun sessionRestartsAfterTheSurfaceIsReleased() {
        val session = CaptureSession()
        val surface = ManagedSurface()
        val restarted = TaskDispatcher(19, session, surface).apply(null)
        // isDone is checked without waiting, so the restart has finished by the time apply
        // returns.
        assertTrue(session.open && !surface.isActive && restarted.isDone)
    }

    @Test
    fun heldResultArrivesThreeSecondsLater() {
        val holder = ResultHolder()
        holder.result = "locked"
        val start = System.currentTimeMillis()
        val flash = FlashController(Executors.newSingleThreadScheduledExecutor())
        assertEquals("locked", await(TaskDispatcher(21, flash, holder).apply(null)))
        // The result takes at least 3000 ms, inside the five-second await bound.
        assertTrue(System.currentTimeMillis() - start >= 3000)
    }

    @Test
    fun sessionOpensOnlyWithEverySurface() {
        val surfaces = arrayListOf(PendingSurface(), PendingSurface())
        val open = TaskDispatcher(5, CaptureSessionBase(), surfaces)
        // With two pending surfaces, an empty list fails with IllegalArgumentException, and ["a",
        // null] fails naming surfaces[1], the surface at the null's index. ["a", "b"] yields that
        // list.
        assertTrue(failure(open.apply(listOf<Any>())) is IllegalArgumentException)
        assertSame(surfaces[1], (failure(open.apply(arrayListOf("a", null))) as SurfaceClosedException).surface)
        assertEquals(listOf("a", "b"), await(open.apply(arrayListOf("a", "b"))))
    }

    @Test
    fun inputFormatFollowsTheRequestOnlyOnTheGlThread() {
        val renderer = GlPipeline()
        val source = PendingSurface()
        val listener = TaskDispatcher(0, renderer, SurfaceRequestInfo(source))
        val transformed = TransformationInfo(true)
        // onTransformationInfo throws IllegalStateException before init and also after init when
        // called off the GL thread.
        assertThrows(IllegalStateException::class.java) { listener.onTransformationInfo(transformed) }
        await(resolve(TaskDispatcher(renderer, RenderSettings())))
        assertThrows(IllegalStateException::class.java) { listener.onTransformationInfo(transformed) }
        val onGlThread = FutureHandle()
        // Runs on the GL thread and sends its readings back through a hand-completed FutureHandle:
        // two calls give YUV, and after the source is released a third gives DEFAULT, with two
        // builds over three calls.
        renderer.runOnGlThread({
            listener.onTransformationInfo(transformed)
            listener.onTransformationInfo(transformed)
            val active = renderer.context.inputFormat
            source.release()
            listener.onTransformationInfo(transformed)
            onGlThread.complete(listOf(active, renderer.context.inputFormat, renderer.context.builds))
        }, null)
        assertEquals(listOf(InputFormat.YUV, InputFormat.DEFAULT, 2), await(onGlThread))
    }
}
