/*
 * Immutable value pairing a play-from key and index with its NameUrl entry.
 */
package com.dratefen.core.beans

data class CurrentPlayItem(val playFromItemKey: String, val playItemIndex: Int, val playItem: NameUrl)
