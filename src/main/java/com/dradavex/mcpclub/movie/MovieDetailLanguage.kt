/*
 * Holds a movie's language and subtitle text and cleans it on every read: each getter drops one
 * leading comma, trims whitespace and returns an empty string for null, so ", English " reads as
 * "English".
 */
package com.dradavex.mcpclub.movie

class MovieDetailLanguage {

    var language: String? = ""
        get() {
            field?.let {
                return when {
                    it.startsWith(",") -> it.substring(1).trim()
                    else -> it.trim()
                }
            }
            return ""
        }

    var subtitle: String? = ""
        get() {
            field?.let {
                return when {
                    it.startsWith(",") -> it.substring(1).trim()
                    else -> it.trim()
                }
            }
            return ""
        }
}
