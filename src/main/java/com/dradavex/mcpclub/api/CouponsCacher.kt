/*
 * Stores each coupon list it receives in APIManager.latestCoupons, then returns that same list
 * unchanged.
 */
package com.dradavex.mcpclub.api

import com.dradavex.mcpclub.coupon.ECoupon

import io.reactivex.functions.Function

internal object CouponsCacher : Function<List<ECoupon>, List<ECoupon>> {
    override fun apply(t: List<ECoupon>): List<ECoupon> {
        APIManager.latestCoupons = t
        return t
    }
}
