/*
 * Immutable app config; notice may be null, every other field is required.
 */
package com.dratefen.core.beans

data class AppConfig(
    val notice: String?,
    val site: String,
    val qrImage: String,
    val versionConfig: VersionConfig
)
