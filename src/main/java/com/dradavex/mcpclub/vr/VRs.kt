/*
 * Holds a mutable VR list that defaults to empty but may be null.
 */
package com.dradavex.mcpclub.vr

data class VRs(var vrList: MutableList<VR>? = ArrayList())
