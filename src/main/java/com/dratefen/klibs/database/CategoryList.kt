/*
 * Holds categories parsed by Gson, with the raw list read from the JSON key "class", and turns
 * them into a two-level tree. When the input has no parent ids, buildTree first assigns them from
 * the node's type config. It then groups the items by type_pid and hangs each group under the root
 * whose type_id matches. The given Category objects are changed in place.
 */
package com.dratefen.klibs.database

import com.google.gson.annotations.SerializedName
import com.dratefen.klibs.loge

data class CategoryList(
    @SerializedName("class")
    private val originList: List<Category>?,  //直接返回的列表
    private val categoryList: List<Category>?//通过处理返回的列表带两级分类的列表
) {

    fun getCategoryList(): List<Category> {
        // A prebuilt categoryList is returned as is; otherwise the tree is rebuilt from originList
        // on every call.
        return categoryList ?: buildTree(originList?:ArrayList())
    }

    /**
     * 按父级分类id构建两级分类列表
     */
    private fun buildTree(items: List<Category>): List<Category> {
        if (items.isEmpty()) return items
        loge("分类: ${items.firstOrNull()?.type_pid}")
        //没有二级分类情况下根据分类名称分组
        if(items.firstOrNull()?.type_pid==null){
            loge("没有二级分类")
            NodeConfigHelper.getMediaNodeSource()?.let { playSourcesItem->
                if (playSourcesItem.typeConfig.isNotEmpty()){
                    val pList = arrayListOf<Category>()
                    items.forEach { category->
                        if (playSourcesItem.typeConfig.containsKey(category.type_name)){
                            category.type_pid = 0//设置父级分类id为0
                            pList.add(category)
                        }
                    }

                    items.forEach { category->
                        playSourcesItem.typeConfig.forEach { (k, v) ->
                            //typeConfigList 是否包含该分类名称
                            if (v.contains(category.type_name)){
                                val parent = pList.firstOrNull { it.type_name == k }
                                category.type_pid = parent?.type_id ?: 0 //设置父级分类id
                                pList.add(category)
                            }
                        }
                    }
                }
            }
        }
        val map: MutableMap<Int?, MutableList<Category>> = LinkedHashMap<Int?, MutableList<Category>>()     // 父级分类ID到类别列表的映射

        // 将所有类别按parentId分组
        for (category in items) {
            val parentId = category.type_pid
            map.getOrPut(parentId) { mutableListOf() }.add(category)
        }

        // 获取根类别, 父级id为0
        val rootCategories = map[0]
        if (rootCategories == null) return mutableListOf() // 如果没有根类别，返回空列表

        // 构建子类别
        for (rootCategory in rootCategories) {
            // Items whose type_pid is null or matches no root's type_id are left out of the
            // result.
            val children = map[rootCategory.type_id] ?: mutableListOf()
            rootCategory.children = children
        }
        return rootCategories
    }

}
