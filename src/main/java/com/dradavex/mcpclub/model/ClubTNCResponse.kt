/*
 * Response holding one optional detail text, which is empty by default and may be null.
 */
package com.dradavex.mcpclub.model

data class ClubTNCResponse (
    var detail: String? = ""
)
