/*
 * Returns either the supplied list or a two-level tree built from the flat list by parent id.
 */
package com.dratefen.core.beans

import com.google.gson.annotations.SerializedName

/**
 * CategoryList 为数据模型类，用于接收接口返回内容（即分类列表）；
 * 未直接给出 categoryList 时，由 originList 按 type_pid 构建分类树
 */
data class CategoryList(
    @SerializedName("class")      // 表示本成员在 JSON 中的字段名为 class
    private val originList: List<Category>?,

    private val categoryList: List<Category>?
) {

    /**
     * Roots are items with type_pid 0, each given the items whose type_pid equals its type_id: (id
     * 1, pid 0) plus (id 5, pid 1) gives root 1 with child 5. Deeper levels are dropped.
     */
    private fun buildTree(items: List<Category>): List<Category> {
        val grouped = items.groupBy { it.type_pid }
        val root = grouped[0] ?: return ArrayList()

        root.forEach { parent ->
            parent.children = grouped[parent.type_id] ?: ArrayList()
        }

        return root
    }

    fun getCategoryList(): List<Category> {
        // Null categoryList falls back to originList, null originList to an empty list; the tree
        // is rebuilt on each call.
        return if (categoryList == null)
            buildTree(originList ?: ArrayList())
        else
            categoryList
    }
}
