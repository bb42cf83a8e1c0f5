/*
 * Runnable that can be switched off: after suicide, run does nothing until revive clears the flag.
 */
package com.dradavex.mcpclub.libraries

abstract class KillableRunnable : Runnable {

    private var died: Boolean = false

    override fun run() {
        if (!died)
            runWhenAlive()
    }

    protected abstract fun runWhenAlive()

    fun suicide() {
        died = true
    }

    fun revive() {
        died = false
    }

}
