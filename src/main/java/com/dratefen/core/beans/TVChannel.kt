/*
 * Describes one channel by name, group, required url and optional logo.
 */
package com.dratefen.core.beans

data class TVChannel(
    val name: String,
    val groupName: String,
    val logoUrl: String? = null,
    val url: String
)
