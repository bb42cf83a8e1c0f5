/*
 * Holds one banner's image reference and start and end dates, all nullable strings that default to
 * empty.
 */
package com.dradavex.mcpclub.home

data class VRBanner(
        var endDate: String? = "",
        var image: String? = "",
        var startDate: String? = ""
)
