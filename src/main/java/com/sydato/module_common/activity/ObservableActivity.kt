/*
 * Passes each lifecycle, result and permission callback of the Activity on to activityObservable,
 * which calls every registered observer. For save, restore, resume, result and permissions, the
 * superclass runs first. For pause and destroy, observers run first, while the Activity has not
 * yet paused or been destroyed.
 */
package com.sydato.module_common.activity

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.sydato.module_common.ActivityDelegate

/**
 * An Activity whose lifecycle callbacks reach every observer registered with activityObservable.
 */
open class ObservableActivity : AppCompatActivity() {

    /**
     * Created with the Activity, so observers can register from construction on.
     */
    val activityObservable = ActivityDelegate()

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        activityObservable.onSaveInstanceState(outState)
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        activityObservable.onRestoreInstanceState(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        activityObservable.onResume()
    }

    override fun onPause() {
        activityObservable.onPause()
        super.onPause()
    }

    override fun onDestroy() {
        activityObservable.onDestroy()
        super.onDestroy()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Whether an observer handled the result is not used here; super has already run.
        activityObservable.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        activityObservable.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
