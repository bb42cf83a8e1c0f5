/*
 * Keeps only events whose date range covers the current time, caches them in
 * APIManager.latestEvents and returns them.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.events.Event
import com.dradavex.mcpclub.events.Events
import com.dradavex.mcpclub.extensions.toMs

import io.reactivex.functions.Function

internal object EventCalendarFilterCurrent : Function<Events, List<Event>?> {
    override fun apply(t: Events): List<Event>? {
        // Null nested lists leave both the cache and the result null.
        APIManager.latestEvents = t.events?.events?.filter {
            try {
                val from = it.startDate!!.toMs("dd/MM/yyyy")
                // the end date counts as a whole day
                val end = it.endDate!!.toMs("dd/MM/yyyy") + 86400000
                val current = System.currentTimeMillis()
                from <= current && end >= current
            } catch (e: Exception) {
                // A null or unparseable date drops the event.
                false
            }
        }
        return APIManager.latestEvents
    }

}
