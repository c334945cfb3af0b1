/*
 * Delivers typed messages as in-app broadcasts. Each message type maps to an action name prefixed
 * with the package name, and each registered listener gets its own receiver for that action.
 */
package com.sydato.sync.messaging

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build

/**
 * Messages as broadcasts inside the app; listeners are called on the main thread.
 */
class BroadcastMessageManager(context: Context?) : MessageManager {
    private val context: Context = context!!.applicationContext
    /**
     * Keyed by type and listener, so one listener can hear several types, and unregistering finds
     * its exact receiver.
     */
    private val receivers = HashMap<Pair<String, MessageListener>, BroadcastReceiver>()

    private fun action(type: String) = context.packageName + ".message." + type

    override fun registerListener(type: String, listener: MessageListener) {
        // Registering the same listener for the same type twice is ignored.
        if (receivers.containsKey(type to listener)) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) = listener.onMessage()
        }
        receivers[type to listener] = receiver
        val filter = IntentFilter(action(type))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    override fun unregisterListener(type: String, listener: MessageListener) {
        receivers.remove(type to listener)?.let { context.unregisterReceiver(it) }
    }

    override fun sendMessage(type: String) {
        // setPackage limits delivery to this app's receivers.
        context.sendBroadcast(Intent(action(type)).setPackage(context.packageName))
    }
}
