/*
 * Parses an XML response string into ECoupon objects from its "ecoupons" list using MCPXMLParser.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.coupon.ECoupon
import io.reactivex.functions.Function

internal object CouponListParser : Function<String, List<ECoupon>> {
    override fun apply(response: String): List<ECoupon> = MCPXMLParser.parseList(response, "ecoupons", ECoupon::class)
}
