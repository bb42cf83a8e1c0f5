/*
 * Offers tag-and-message calls for five log levels, and each body is empty.
 */
package com.dradavex.mcpclub.extensions

// Logging calls are no-ops.
object LogD {
    fun d(tag: String, content: String) {
    }

    fun e(tag: String, content: String) {
    }

    fun i(tag: String, content: String) {
    }

    fun v(tag: String, content: String) {
    }

    fun w(tag: String, content: String) {
    }
}
