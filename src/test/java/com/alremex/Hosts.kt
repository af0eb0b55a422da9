/*
 * Test helpers for what surrounds the project's code: writing the JavaScript half's config,
 * waiting on the widgets' refresh job, reading views by id, and a promise that keeps what a native
 * method resolved or rejected.
 */
package com.alremex

import android.content.Context
import android.view.View
import android.widget.TextView
import com.alremex.appWidgets.WidgetsUpdater
import com.facebook.react.bridge.Promise
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** What the hosts do around the project's code: the JavaScript half's config, and a JS promise. */
object Hosts {
    /**
     * Computed once when the object loads, in yyyy-MM-dd form with US digits.
     */
    val today: String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    fun writeConfig(context: Context, json: String) {
        // commit writes synchronously, so the config is stored before the code under test reads
        // it.
        context.getSharedPreferences("group.com.alremex.rdpfitness", Context.MODE_PRIVATE)
            .edit().putString("config_json", json).commit()
    }

    /** Waits for the refresh that WidgetsUpdater.setup launched, if any. */
    fun awaitRefresh() = runBlocking {
        // Reads WidgetsUpdater's private job field by reflection; null means no refresh was
        // launched.
        val job = WidgetsUpdater::class.java.getDeclaredField("job").apply { isAccessible = true }
        (job.get(WidgetsUpdater) as Job?)?.join()
    }

    fun View.textOf(id: Int): String = findViewById<TextView>(id)!!.text.toString()

    fun View.visibilityOf(id: Int): Int = findViewById<View>(id)!!.visibility

    class RecordingPromise : Promise {
        var value: Any? = null
        var error: Throwable? = null

        override fun resolve(value: Any?) {
            this.value = value
        }

        override fun reject(throwable: Throwable) {
            error = throwable
        }
    }
}
