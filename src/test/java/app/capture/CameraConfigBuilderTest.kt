/*
 * Checks CameraConfigBuilder: create copies every option of an app config, selector 1 sets a
 * target class and a per-builder name, selector 2 adds nothing, and createHolder snapshots the
 * options.
 */
package app.capture

import camera.CameraRuntime
import configkeys.TargetOptions
import impl.*
import org.junit.Assert.*
import org.junit.Test

class CameraConfigBuilderTest {
    private val a = OptionKey("a")
    private val b = OptionKey("b")

    /**
     * Collects the keys in visit order into a LinkedHashMap, reading each one with a null default.
     */
    private fun options(source: ConfigSource): Map<OptionKey, Any?> {
        val options = LinkedHashMap<OptionKey, Any?>()
        source.visit { options[it] = source.retrieveOption(it, null) }
        return options
    }

    @Test
    fun createHoldsEveryOptionOfTheAppConfig() {
        val appConfig = MutableOptions.create()
        appConfig.insertOption(a, 1)
        appConfig.insertOption(b, "two")
        assertEquals(mapOf(a to 1, b to "two"), options(CameraConfigBuilder.create(appConfig).mutableConfig))
    }

    @Test
    fun modeOneTargetsCameraRuntimeUnderANewName() {
        val first = CameraConfigBuilder(1).config
        val name = first.retrieveOption(TargetOptions.TARGET_NAME, null) as String
        assertEquals(CameraRuntime::class.java, first.retrieveOption(TargetOptions.TARGET_CLASS, null))
        // The name is the runtime's class name, a hyphen and 36 lowercase hex-or-hyphen
        // characters, and it differs between two builders.
        assertTrue(name, name.matches(Regex("camera\\.CameraRuntime-[0-9a-f-]{36}")))
        assertNotEquals(name, CameraConfigBuilder(1).config.retrieveOption(TargetOptions.TARGET_NAME, null))
        assertTrue(options(CameraConfigBuilder(2).config).isEmpty())
    }

    @Test
    fun holderKeepsTheOptionsAsTheyWere() {
        val builder = CameraConfigBuilder(0)
        builder.config.insertOption(a, 1)
        val holder = builder.createHolder()
        // b is inserted after createHolder and is missing from the holder, so the holder does not
        // follow later changes.
        builder.config.insertOption(b, 2)
        assertEquals(mapOf(a to 1), options(holder.config))
    }
}
