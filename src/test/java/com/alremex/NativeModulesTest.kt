/*
 * Robolectric tests that drive the native modules through the React context built by the app's own
 * host. They cover the manifest's routing of launch and widget links, and AudioRouter's device
 * list, change events and AudioManager routing. They also cover the interval player service's
 * notification, ticks, timeout and stop. Results come either from recording promises or from the
 * events the context records.
 */
package com.alremex

import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import com.alremex.appWidgets.WidgetsConfigProvider.Action
import com.alremex.audioRouter.AudioRouter
import com.alremex.workoutintervalplayer.WorkoutIntervalPlayerModule
import com.alremex.workoutintervalplayer.WorkoutIntervalPlayerService
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactContext
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NativeModulesTest {
    private val app = RuntimeEnvironment.getApplication()
    /**
     * The tests idle this looper to run posted work and deliver broadcasts.
     */
    private val mainLooper = shadowOf(Looper.getMainLooper())
    private val audioManager = app.getSystemService(AudioManager::class.java)!!

    /** The React context that the app's own host creates, as the bridge would at start. */
    private val context: ReactContext by lazy {
        (app as ReactApplication).reactNativeHost.reactInstanceManager.run {
            // Built from the host's own packages, so these are the modules MainApplication
            // registers.
            createReactContextInBackground()
            currentReactContext!!
        }
    }

    private fun eventsNamed(name: String) = context.emittedEvents.filter { it.key == name }.map { it.value as Map<*, *> }

    /**
     * Runs a promise-taking call with a recording promise and returns what it resolved, cast to T;
     * a rejection leaves null.
     */
    private fun <T> resolved(call: (Hosts.RecordingPromise) -> Unit) = Hosts.RecordingPromise().also(call).value as T

    @Test
    fun appIsTheLauncherHostsBothModulesAndTakesTheWidgetLinks() {
        assertEquals(MainActivity::class.java.name, app.packageManager.getLaunchIntentForPackage(app.packageName)!!.component!!.className)
        // A widget link built from an Action url must resolve to MainActivity through the
        // manifest.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse(Action.actionOpenDash))
        assertEquals(MainActivity::class.java.name, app.packageManager.resolveActivity(link, 0)!!.activityInfo.name)
        // JavaScript finds the modules by these names.
        assertEquals("AudioRouter", context.getNativeModule(AudioRouter::class.java).name)
        assertEquals("WorkoutIntervalPlayer", context.getNativeModule(WorkoutIntervalPlayerModule::class.java).name)
    }

    @Test
    fun audioRouterListsDevicesFollowsChangesByPriorityAndPicksByName() {
        // With telephony on, the expected list holds an earpiece, even though the only output
        // device added is the speaker.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT, true)
        val speaker = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build()
        shadowOf(audioManager).setOutputDevices(listOf(speaker))
        val router = context.getNativeModule(AudioRouter::class.java)
        // Before setupAudioChangeListener runs, no device is selected, even after
        // setDefaultDevice.
        router.setDefaultDevice()
        assertNull(resolved<Map<*, *>?> { router.getSelectedAudioDevice(it) })

        router.setupAudioChangeListener()
        mainLooper.idle()
        val devices = resolved<List<Map<*, *>>> { router.getOutputDevices(it) }
        assertEquals(listOf("BUILD_IN_EARPIECE", "BUILD_IN_SPEAKER"), devices.map { it["deviceType"] })
        assertEquals("BUILD_IN_SPEAKER", resolved<Map<*, *>> { router.getSelectedAudioDevice(it) }["deviceType"])

        // Plugging a wired headset by sticky broadcast must emit a change event that lists it and
        // must move the selection to it, ranking it above the speaker.
        app.sendStickyBroadcast(Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("name", "Headset"))
        mainLooper.idle()
        val change = eventsNamed("AudioRouter_onAudioDeviceChange").last()
        assertTrue((change["audioDevices"] as List<*>).any { (it as Map<*, *>)["deviceType"] == "WIRED_HEADPHONES" })
        assertEquals("WIRED_HEADPHONES", resolved<Map<*, *>> { router.getSelectedAudioDevice(it) }["deviceType"])

        val speakerName = devices.single { it["deviceType"] == "BUILD_IN_SPEAKER" }["productName"] as String
        router.setDevice(speakerName)
        // An unknown name leaves the earlier pick in place.
        router.setDevice("No such device")
        assertEquals(speakerName, resolved<Map<*, *>> { router.getSelectedAudioDevice(it) }["productName"])

        router.activate()
        assertTrue(audioManager.isSpeakerphoneOn)
        router.deactivate()
        router.stop()
        // Counted after stop; the unplug broadcast below must add no event, which shows that stop
        // removed the listener.
        val eventCount = context.emittedEvents.size
        app.sendStickyBroadcast(Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 0))
        mainLooper.idle()
        assertEquals(eventCount, context.emittedEvents.size)
    }

    @Test
    fun audioRouterRoutesToSpeakerWiredAndBluetoothThroughAudioManager() {
        val router = context.getNativeModule(AudioRouter::class.java)

        // Resolves true even though no Bluetooth device was added in this test.
        assertEquals(true, resolved<Boolean> { router.setBluetoothDevice(it) })
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audioManager.mode)
        assertTrue(audioManager.isBluetoothScoOn)

        // Picking the speaker turns SCO off, so only one route stays on.
        resolved<Boolean> { router.setSpeaker(true, it) }
        assertFalse(audioManager.isBluetoothScoOn)
        assertTrue(audioManager.isSpeakerphoneOn)

        resolved<Boolean> { router.setWiredDevice(it) }
        assertFalse(audioManager.isSpeakerphoneOn)
        assertFalse(audioManager.isBluetoothScoOn)
    }

    @Test
    fun intervalPlayerRunsItsTaskInTheForegroundTickingUntilTheTimeoutOrStop() {
        val manager = (app as ReactApplication).reactNativeHost.reactInstanceManager
        // A service created without any play call still records exactly one tick, and destroying
        // it must leave the manager's listener list empty.
        val early = Robolectric.buildService(WorkoutIntervalPlayerService::class.java).create()
        Thread.sleep(200)
        mainLooper.idle()
        early.destroy()
        assertEquals(1, eventsNamed("SimpleTimerTick").size)
        assertEquals(emptyList<Any>(), ReactInstanceManager::class.java.getDeclaredField("listeners").apply { isAccessible = true }.get(manager))

        val player = context.getNativeModule(WorkoutIntervalPlayerModule::class.java)
        // Constants exported to JavaScript: the headless task's name and the key that the final
        // tick carries.
        assertEquals(mapOf("headlessTask" to "WorkoutIntervalPlayerTask", "FINISH_KEY" to "finished"), player.constants)
        val params = Arguments.fromBundle(Bundle().apply { putInt("totalTime", 2000) })

        // Robolectric doesn't start services by itself, so the test builds one from the intent
        // that play sent.
        player.play(params, Hosts.RecordingPromise())
        val started = shadowOf(app).nextStartedService
        val controller = Robolectric.buildService(WorkoutIntervalPlayerService::class.java, started).create().startCommand(0, 1)
        val service = controller.get()
        // The service must run in the foreground; the notification's title equals
        // WorkoutIntervalPushNotificationConfig's channel name, and tapping it opens MainActivity.
        val notification = shadowOf(service).lastForegroundNotification
        assertEquals("WorkoutIntervalChannel", notification.channelId)
        assertEquals("Interval Workout", shadowOf(notification).contentTitle)
        assertEquals(MainActivity::class.java.name, shadowOf(notification.contentIntent).savedIntent.component!!.className)

        // Ticks need real time to pass as well as an idled main looper.
        Thread.sleep(1200)
        mainLooper.idle()
        assertTrue(eventsNamed("SimpleTimerTick").size >= 2)
        // Moving the looper clock past the totalTime of 2000 ends the run: the last tick is the
        // finished payload, and the service stops itself.
        mainLooper.idleFor(Duration.ofMillis(3000))
        assertEquals(mapOf("finished" to true), eventsNamed("SimpleTimerTick").last())
        assertTrue(shadowOf(service).isStoppedBySelf)
        controller.destroy()

        player.play(params, Hosts.RecordingPromise())
        val again = Robolectric.buildService(WorkoutIntervalPlayerService::class.java, shadowOf(app).nextStartedService).create()
        // stop must stop the service, which shows up as the next stopped intent.
        player.stop(params, Hosts.RecordingPromise())
        assertEquals(WorkoutIntervalPlayerService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        again.destroy()
        mainLooper.idle()
        // No tick may follow the destroy, so the timer must end with the service.
        val ticks = eventsNamed("SimpleTimerTick").size
        Thread.sleep(1200)
        mainLooper.idle()
        assertEquals(ticks, eventsNamed("SimpleTimerTick").size)
    }
}
