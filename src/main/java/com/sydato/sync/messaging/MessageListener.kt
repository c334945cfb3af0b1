/*
 * Receives a call, with no data, for each message of its type.
 */
package com.sydato.sync.messaging

interface MessageListener {
    fun onMessage()
}
