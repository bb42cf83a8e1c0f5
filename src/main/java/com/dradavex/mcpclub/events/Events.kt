package com.dradavex.mcpclub.events

/**
 * The event calendar: its "index" entry and its "events" list, each null when the XML has none.
 */
class Events {
    /**
     * Both start as null, so each has to be checked before use.
     */
    var index: EventIndex? = null
    var events: EventList? = null
}
