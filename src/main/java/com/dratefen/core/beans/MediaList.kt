/*
 * Tests whether a score string holds a usable value.
 */
package com.dratefen.core.beans

fun String.douBanScoreValid(): Boolean {
    // Only an empty string and exactly "0.0" are rejected, so "0" still counts as valid.
    if (this.isNotEmpty() && this != "0.0") {
        return true
    }
    return false
}
