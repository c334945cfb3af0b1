package com.sydato.util.eventbus

/**
 * Base of the events posted on the EventBus.
 */
open class Event
