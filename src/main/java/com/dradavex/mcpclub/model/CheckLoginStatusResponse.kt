/*
 * Login-status reply; isLogin defaults to false when not set.
 */
package com.dradavex.mcpclub.model

data class CheckLoginStatusResponse(var isLogin: Boolean = false)
