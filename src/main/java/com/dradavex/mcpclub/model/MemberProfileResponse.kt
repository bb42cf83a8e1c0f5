/*
 * Wraps a member profile under a "data" field, null when absent.
 */
package com.dradavex.mcpclub.model

data class MemberProfileResponse(
    var data: MemberProfile? = null
)
