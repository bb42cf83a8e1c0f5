package com.dradavex.mcpclub.base

/**
 * Tab fragment of the club: MainActivity gives the toolbar the club style while it is on top.
 */
abstract class BaseClubTabFragment : BaseTabFragment() {

    /**
     * Always true for every subclass.
     */
    override fun isClubFragment(): Boolean = true
}
