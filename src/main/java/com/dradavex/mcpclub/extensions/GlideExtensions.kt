/*
 * Lets a Glide request run an action once its image is ready, by attaching a RequestListener that
 * returns false so Glide keeps its own handling. On a failed load the action is not run.
 */
package com.dradavex.mcpclub.extensions

import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

fun <T> RequestBuilder<T>.onLoadFinished(action: () -> Unit): RequestBuilder<T> {
    return listener(object : RequestListener<T> {
        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<T>?,
            isFirstResource: Boolean
        ): Boolean {
            // Returning false lets Glide go on with its own failure handling, such as an error
            // placeholder.
            return false
        }

        override fun onResourceReady(
            resource: T,
            model: Any?,
            target: Target<T>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // This runs before the resource reaches the target, so the action cannot count on the
            // image being shown yet.
            action()
            // Returning false lets Glide go on to hand the resource to the target.
            return false
        }

    })
}
