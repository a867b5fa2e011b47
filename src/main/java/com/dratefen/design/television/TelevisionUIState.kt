/*
 * Three load states: loading, channel lists keyed by string, or failed.
 */
package com.dratefen.design.television

import com.dratefen.core.beans.TVChannel

sealed class TelevisionUIState {
    data object Loading : TelevisionUIState()
    data class Success(val tvGroup: Map<String, List<TVChannel>>) : TelevisionUIState()
    data object Error : TelevisionUIState()
}
