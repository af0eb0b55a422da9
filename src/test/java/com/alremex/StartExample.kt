/*
 * Runs the app's widget and native-module code under Robolectric and prints the results. A local
 * ApiServer is seeded for user 42, every widget provider is placed, and a config with a stale
 * access token is written. WidgetsUpdater.setup then fetches and redraws, and each widget's
 * visible text is printed. After the server closes, a React context is created, and its
 * AudioRouter and WorkoutIntervalPlayerModule are driven against faked audio hardware and a
 * hand-started service. The widget part must finish inside the server's use block, and the native
 * modules need the React context first.
 */
package com.alremex

import android.appwidget.AppWidgetManager
import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.alremex.apiserver.ApiServer
import com.alremex.appWidgets.WidgetsUpdater
import com.alremex.appWidgets.data.api.entity.ApiResponse
import com.alremex.appWidgets.data.api.entity.CalendarItem
import com.alremex.appWidgets.data.api.entity.Data
import com.alremex.appWidgets.ui.appointments.WidgetAppointmentsProvider
import com.alremex.appWidgets.ui.calories.WidgetCaloriesProvider
import com.alremex.appWidgets.ui.nutritionGoal.WidgetNutritionGoalProvider
import com.alremex.appWidgets.ui.quickAdd.WidgetQuickAddMediumProvider
import com.alremex.appWidgets.ui.quickAdd.WidgetQuickAddSmallProvider
import com.alremex.appWidgets.ui.quickAdd.WidgetQuickAddTrainerMediumProvider
import com.alremex.appWidgets.ui.steps.WidgetStepsProvider
import com.alremex.appWidgets.ui.thingsToDo.WidgetThingsToDoProvider
import com.alremex.audioRouter.AudioRouter
import com.alremex.workoutintervalplayer.WorkoutIntervalPlayerModule
import com.alremex.workoutintervalplayer.WorkoutIntervalPlayerService
import com.facebook.react.ReactApplication
import com.facebook.react.bridge.Arguments
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder
import java.time.Duration

/**
 * The start: the app under Robolectric, its host here, with the API replacement in stubs/. It does
 * the hosts' part (the server, the JavaScript half's config and calls, the launcher placing widgets,
 * the device) and prints what the project's own code makes of it. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {
    private val app = RuntimeEnvironment.getApplication()
    private val mainLooper = shadowOf(Looper.getMainLooper())

    /** The texts a widget shows, and [image] for each image drawn. */
    private fun shown(view: View): List<String> = when {
        // A hidden view, GONE or INVISIBLE, yields nothing for itself or its subtree, so only what
        // a user would see is printed.
        view.visibility != View.VISIBLE -> emptyList()
        // Depth-first in child index order, so texts come out in layout order.
        view is ViewGroup -> (0 until view.childCount).flatMap { shown(view.getChildAt(it)) }
        view is TextView -> listOf(view.text.toString())
        view is ImageView && view.drawable != null -> listOf("[image]")
        else -> emptyList()
    }

    @Test
    fun start() {
        println("App: ${app.javaClass.name}")
        // use stops the server when the block ends, so everything that calls it, including the
        // awaited refresh, stays inside the block.
        ApiServer("widgets", "secret").use { server ->
            server.users[42] = ApiServer.User("current", "refresh").apply {
                // The server sums a day's meals: 650 + 1200 = 1850 calories, 75 protein, 55 fat
                // and 220 carbs.
                meals += ApiResponse.Nutrients(Hosts.today, 650.0, 30.0, 20.0, 80.0)
                meals += ApiResponse.Nutrients(Hosts.today, 1200.0, 45.0, 35.0, 140.0)
                healthData += ApiResponse.GetHealthData.HealthData(Hosts.today, Data(8000, 1650.0, 420.0))
                calendar[Hosts.today] = listOf(
                    CalendarItem(1, "workout", "Upper body", "scheduled", "45 min", true, null, 0),
                    CalendarItem(2, "meal", "Breakfast", "completed", "", false, 1, 1)
                )
                goal = ApiResponse.NutritionGoal(ApiResponse.Nutrients(null, 2000.0, 120.0, 60.0, 250.0), 10.0)
            }
            // createWidget gives an id, inflates the layout and has the provider draw it at once,
            // so each widget is drawn before any config is written.
            val widgets = shadowOf(AppWidgetManager.getInstance(app))
            val placed = listOf(
                WidgetCaloriesProvider::class.java to R.layout.widget_calories,
                WidgetNutritionGoalProvider::class.java to R.layout.widget_nutrition_goal,
                WidgetThingsToDoProvider::class.java to R.layout.widget_things_to_do,
                WidgetStepsProvider::class.java to R.layout.widget_steps,
                WidgetAppointmentsProvider::class.java to R.layout.widget_appointments,
                WidgetQuickAddSmallProvider::class.java to R.layout.widget_quick_add_small,
                WidgetQuickAddMediumProvider::class.java to R.layout.widget_quick_add_medium,
                WidgetQuickAddTrainerMediumProvider::class.java to R.layout.widget_quick_add_trainer_medium
            ).map { (provider, layout) -> provider.simpleName to widgets.createWidget(provider, layout) }

            // The JavaScript half signs in with an access token the server has since expired.
            Hosts.writeConfig(
                app,
                """{"userId":42,"endpoint":"${server.url}","accessToken":"expired","refreshToken":"refresh",""" +
                    """"oAuthClientID":"widgets","oAuthClientSecret":"secret","loginStage":"LOGGED_IN",""" +
                    """"units":{"unitDistance":"km","unitWeight":"kg"}}"""
            )
            // The stored config says LOGGED_IN and this JSON says LOGGED_OUT, so by
            // WidgetsUpdaterTest's cases this prints true.
            println("Login stage changed: ${WidgetsUpdater.isLoginStageChanged(app, """{"loginStage":"LOGGED_OUT"}""")}")
            WidgetsUpdater.setup(app)
            // setup returns before the fetch ends, so requests and views are read only after this
            // wait.
            Hosts.awaitRefresh()
            // Expected to hold one /oauth/refresh, as the config's token is refused.
            println("API calls: ${server.requests}")
            placed.forEach { (name, id) -> println("$name: ${shown(widgets.getViewFor(id)).joinToString(" | ")}") }
        }

        val context = (app as ReactApplication).reactNativeHost.reactInstanceManager.run {
            createReactContextInBackground()
            currentReactContext!!
        }
        // The device claims telephony and has only the built-in speaker as output, both set before
        // the router starts listening.
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true)
        val audioManager = app.getSystemService(AudioManager::class.java)!!
        shadowOf(audioManager).setOutputDevices(
            listOf(AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER).build())
        )
        val router = context.getNativeModule(AudioRouter::class.java)
        router.setupAudioChangeListener()
        mainLooper.idle()
        // ACTION_HEADSET_PLUG with state 1 reports a wired headset plugged in. Being sticky, it
        // also reaches receivers registered later, and the idle below delivers it.
        app.sendStickyBroadcast(Intent(AudioManager.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("name", "Headset"))
        mainLooper.idle()
        // value is read right after the call, so only a promise settled synchronously shows here.
        println("AudioRouter.getOutputDevices: ${Hosts.RecordingPromise().also { router.getOutputDevices(it) }.value}")
        router.setDevice("Speakerphone")
        println("AudioRouter.getSelectedAudioDevice: ${Hosts.RecordingPromise().also { router.getSelectedAudioDevice(it) }.value}")
        router.setBluetoothDevice(Hosts.RecordingPromise())
        println("AudioRouter.setBluetoothDevice: mode ${audioManager.mode}, SCO ${audioManager.isBluetoothScoOn}")
        router.setSpeaker(true, Hosts.RecordingPromise())
        println("AudioRouter.setSpeaker(true): speakerphone ${audioManager.isSpeakerphoneOn}, SCO ${audioManager.isBluetoothScoOn}")
        router.stop()

        val player = context.getNativeModule(WorkoutIntervalPlayerModule::class.java)
        println("WorkoutIntervalPlayer.getConstants: ${player.constants}")
        val params = Arguments.fromBundle(Bundle().apply { putInt("totalTime", 2000) })
        player.play(params, Hosts.RecordingPromise())
        // play only asks for the service. Robolectric records the intent without running anything,
        // so the service is built from that intent here and taken through onCreate and
        // onStartCommand. nextStartedService removes the intent it returns.
        val service = Robolectric.buildService(WorkoutIntervalPlayerService::class.java, shadowOf(app).nextStartedService)
            .create().startCommand(0, 1)
        println("Foreground notification: ${shadowOf(shadowOf(service.get()).lastForegroundNotification).contentTitle}")
        // The real sleep lets other threads run. idleFor then moves the main looper's clock 3000
        // ms ahead, running delayed tasks that fall due.
        Thread.sleep(1500)
        mainLooper.idleFor(Duration.ofMillis(3000))
        player.stop(params, Hosts.RecordingPromise())
        // isStoppedBySelf tells whether the service called stopSelf; nextStoppedService is the
        // intent of a stopService call.
        println("Service stopped: ${shadowOf(service.get()).isStoppedBySelf}, stop asked for ${shadowOf(app).nextStoppedService.component?.shortClassName}")
        service.destroy()
        context.emittedEvents.forEach { println("Event to JS: ${it.key} ${it.value}") }
    }
}
