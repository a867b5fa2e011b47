/*
 * Pairs an optional name and m3uUrl with a block flag defaulting false.
 */
package com.dratefen.core.beans

data class TVSource(
    val name: String? = null,
    val m3uUrl: String? = null,
    val block: Boolean = false
)
