/*
 * Pairs a numeric response code with a list of CFOptimizationIpInfo entries.
 */
package com.dratefen.core.beans

data class CFOptimizationIp(
    val code: Int,
    val info: List<CFOptimizationIpInfo>
)
