/*
 * Pairs an optional key with a mutable play-source list and read-only TV sources.
 */
package com.dratefen.core.beans

data class MediaNodeConfig(var privateKey:String?=null,var sources:ArrayList<PlaySourcesItem> =ArrayList(),val tvSources:List<TVSource> =listOf())
