/*
 * Serves as a generic request envelope carrying a command, a key and typed params.
 */
package com.dradavex.mcpclub.model

open class ClubRequest<T>(
    var command: String?,
    var key: String?,
    var params: T?
)
