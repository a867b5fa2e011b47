/*
 * Category node for a two-level video type tree: a type_pid of 0 marks a top-level category, and
 * CategoryList fills in children.
 */
package com.dratefen.klibs.database

data class Category(
    val type_name: String,//视频类型名
    val type_id: Int,     //视频类型id
    var type_pid: Int?=null,   //父级类型id 有则代表其为子类分类 无则为父级分类
    var children: MutableList<Category>? = null//遍历查找添加 父类分类的子类分类集合
) {
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Category) return false
        if (type_name != other.type_name) return false
        if (type_id != other.type_id) return false
        if (type_pid != other.type_pid) return false
        if (children != other.children) return false

        return true
    }

    /**
     * Hashes on type_id alone, which stays consistent with equals because equal objects always
     * share type_id.
     */
    override fun hashCode(): Int {
        return type_id
    }

    override fun toString(): String {
        return  "c_"+ "${type_name}_${type_id}_${type_pid}_${children?.size?:0}"
    }
}
