/*
 * Checks that the realtime upload interval follows a system property, default 10000, and that
 * wrapComponents runs a named component's factory inside a trace section of that name, keeping its
 * other fields.
 */
package app.measurement.components

import component.Component
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowTrace

@RunWith(RobolectricTestRunner::class)
class MeasurementComponentsTest {
    private val flag = "measurement.upload.realtime_upload_interval"

    @Test
    fun realtimeUploadIntervalIsTheFlagElse10000() {
        System.clearProperty(flag)
        assertEquals(10000L, MeasurementComponents.INSTANCE.realtimeUploadInterval)
        System.setProperty(flag, "2500")
        assertEquals(2500L, MeasurementComponents.INSTANCE.realtimeUploadInterval)
        // System properties are JVM-wide, so the override is removed before other tests run.
        System.clearProperty(flag)
    }

    @Test
    fun namedComponentsBuildInsideTheirTraceSection() {
        var sections = listOf<String>()
        // The factory snapshots the trace sections open while it runs, for the later assertion.
        val named = Component("analytics", setOf(Runnable::class.java), setOf(), 1, 0, { sections = ShadowTrace.getCurrentSections().toList(); "made for $it" }, setOf())
        val unnamed = Component(null, setOf(), setOf(), 0, 0, { "plain" }, setOf())
        val wrapped = MeasurementComponents.INSTANCE.wrapComponents { listOf(named, unnamed) }
        val first = wrapped[0] as Component
        assertEquals(listOf(named.providedInterfaces, 1), listOf(first.providedInterfaces, first.instantiation))
        assertEquals("made for box", first.factory.create("box"))
        assertEquals(listOf("analytics"), sections)
        // A component with a null name comes back as the same instance.
        assertSame(unnamed, wrapped[1])
        assertEquals(2, wrapped.size)
    }
}
