/*
 * Holds a URL and password pair as an immutable value.
 */
package com.dratefen.core.beans

data class HostmonitConfig(val url:String,val password:String)
