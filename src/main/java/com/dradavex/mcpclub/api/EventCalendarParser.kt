/*
 * Parses a raw XML string into an Events object via MCPXMLParser, using the eventsList tag name.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.events.Events

import io.reactivex.functions.Function

internal object EventCalendarParser : Function<String, Events> {
    override fun apply(t: String): Events {
        return MCPXMLParser.parseEvents(t, "eventsList")
    }
}
