package com.dradavex.mcpclub.extensions

/**
 * LogCat truncates any single message longer than this.
 */
const val MAX_LOG_SIZE = 4000 // the maximum size of LogCat, any size beyond it will be truncated

// No-op: debug logging of throwables is disabled.
fun Throwable.logDebug() {
}
