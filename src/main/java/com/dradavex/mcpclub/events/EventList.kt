package com.dradavex.mcpclub.events

/**
 * The "events" element of the event calendar.
 */
class EventList {
    /**
     * Starts as null; readers must handle null as well as an empty list.
     */
    var events: List<Event>? = null
}
