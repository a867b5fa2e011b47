/*
 * One IP entry with integer speed and latency and a time string.
 */
package com.dratefen.core.beans

data class CFOptimizationIpInfo(
    val ip: String,
    val speed: Int,
    val latency: Int,
    val time: String
)
