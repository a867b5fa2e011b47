/*
 * Describes one play source through optional strings plus string lists and maps.
 */
package com.dratefen.core.beans

/**
 * Every field has a default, so no-argument construction works.
 */
data class PlaySourcesItem(
    var name: String? = null,
    var url: String? = null,
    var desc: String? = null,
    var playerName: HashMap<String, String> = HashMap(),
    var blockAdsRule: List<String>? = null,
    var blockTypeName: List<String> = emptyList(),
    var typeConfig: HashMap<String, List<String>> = HashMap()
)
