/*
 * Pairs a mutable display name with a URL string.
 */
package com.dratefen.core.beans

data class NameUrl(
    var name: String,
    var url: String,
)
