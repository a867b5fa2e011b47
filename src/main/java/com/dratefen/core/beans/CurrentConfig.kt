package com.dratefen.core.beans

import com.dratefen.core.Constants.DEFAULT_MEDIA_NODE_CONFIG_URL

//当前我正在使用的配置
data class CurrentConfig(
  var privateKey: String? = null,
  var mediaNodeConfigUrl: String= DEFAULT_MEDIA_NODE_CONFIG_URL,
  var mediaSource: PlaySourcesItem? = null,
  var tvSource: TVSource? = null,
  var baseApiUrl:String?=null,
)
