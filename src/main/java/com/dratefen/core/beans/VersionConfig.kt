/*
 * Holds version code and name, download url, description and size text.
 */
package com.dratefen.core.beans

data class VersionConfig(
    val versionCode: Int,
    val versionName: String,
    val downUrl: String,
    val desc: String,
    val apkSize: String
)
