package com.dradavex.mcpclub.events

/**
 * The "index" entry of the event calendar.
 */
class EventIndex(var id: String) {
    /**
     * Fields start empty but are nullable, so readers must handle null.
     */
    var largeImage: String? = ""
    var image: String? = ""
    var thumbnail: String? = ""
    var details: String? = ""
}
