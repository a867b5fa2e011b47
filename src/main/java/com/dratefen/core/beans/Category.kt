/*
 * Category node; children is mutable so a tree can be attached later.
 */
package com.dratefen.core.beans

data class Category(
    val type_name: String,
    val type_id: Int,
    val type_pid: Int,
    var children: List<Category>? = null
)
