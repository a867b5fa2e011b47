/*
 * Mutable node selection; only nodeConfig is required, while the url and both source indexes have
 * defaults.
 */
package com.dratefen.core.beans

import com.dratefen.core.Constants

data class CurrentNodeConfig(
    var nodeConfigUrl: String = Constants.DEFAULT_MEDIA_NODE_CONFIG_URL,
    var mediaSourceIndex: Int = 0,
    var tvSourceIndex: Int = 0,
    var nodeConfig: NodeConfig
)
