/*
 * Returns only events flagged isDisplayInLanding when landingSlidesOnly is set; otherwise returns
 * every event, as a new list.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.events.Event

import io.reactivex.functions.Function

internal class EventCalendarLandingFilter(private val landingSlidesOnly: Boolean) : Function<List<Event>, List<Event>> {
    override fun apply(t: List<Event>): List<Event> {
        return t.filter {
            if (landingSlidesOnly) it.isDisplayInLanding
            else true
        }
    }

}
