package com.sydato.sync.messaging

/**
 * Tells the listeners of a message type when a message of that type is sent.
 */
interface MessageManager {
    fun registerListener(type: String, listener: MessageListener)
    fun unregisterListener(type: String, listener: MessageListener)
    fun sendMessage(type: String)
}
