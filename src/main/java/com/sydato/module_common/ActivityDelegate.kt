package com.sydato.module_common

import android.content.Intent
import android.os.Bundle

/**
 * Hands an Activity's lifecycle callbacks on to the observers registered with it, so views can
 * follow the Activity that shows them.
 */
class ActivityDelegate {

    interface Observer {
        fun onSaveInstanceState(outState: Bundle) {}
        fun onRestoreInstanceState(inState: Bundle) {}
        fun onResume() {}
        fun onPause() {}
        fun onDestroy() {}

        /**
         * @return true when the observer handled the result.
         */
        fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean = false
        fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {}
    }

    // A set, so an observer registered again on a rebind is still called once.
    private val observers = LinkedHashSet<Observer>()

    fun register(observer: Observer) {
        observers.add(observer)
    }

    private fun each(call: (Observer) -> Unit) = observers.forEach(call)

    fun onSaveInstanceState(outState: Bundle) = each { it.onSaveInstanceState(outState) }

    fun onRestoreInstanceState(inState: Bundle) = each { it.onRestoreInstanceState(inState) }

    fun onResume() = each { it.onResume() }

    fun onPause() = each { it.onPause() }

    fun onDestroy() = each { it.onDestroy() }

    /**
     * Every observer is told; the result is true when any of them handled it.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?): Boolean {
        var handled = false
        each { handled = it.onActivityResult(requestCode, resultCode, data) || handled }
        return handled
    }

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) =
        each { it.onRequestPermissionsResult(requestCode, permissions, grantResults) }
}
