/*
 * Models the home screen's states: loading, two separate error cases, and a success state that
 * carries the data.
 */
package com.dratefen.design.home

import com.dratefen.core.beans.MediaItem
import com.dratefen.klibs.database.Category

sealed class HomeUIState {
  data object Loading : HomeUIState()

  data object ConfigError : HomeUIState()

  data object HomeError : HomeUIState()

  /**
   * isCache defaults to false and totalMediaCount to 0. The media lists are nullable, so null is a
   * separate case from empty.
   */
  data class Success(
      val isCache: Boolean = false,
      val categoryList: List<Category>,
      val recentMediaList: List<MediaItem>?,
      val historyMediaList: List<MediaItem>?,
      val totalMediaCount: Long = 0,
  ) : HomeUIState()
}
