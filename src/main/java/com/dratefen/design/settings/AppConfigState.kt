/*
 * Three possible outcomes of a config sync; only Success carries data, the loaded NodeConfig.
 */
package com.dratefen.design.settings

import com.dratefen.core.beans.NodeConfig

/**
 * 配置同步状态
 */
sealed interface AppConfigState {
    data object Loading : AppConfigState  // 同步中
    data object Error : AppConfigState    // 同步失败
    data class Success(val nodeConfig: NodeConfig) : AppConfigState  // 同步成功
}
