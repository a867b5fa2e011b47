/*
 * Declares the HTTP endpoints as suspend functions that Retrofit turns into calls run in
 * coroutines. Each GET has no path of its own, so the @Url argument gives the full address. The
 * media endpoints default it to NodeConfigHelper.getBaseUrl(), which is evaluated on each call
 * that omits it. They tell the node what to return through the ac query: "list" for the category
 * tree and "detail" for detail, search, recent and per-category pages, with pg and pagesize
 * controlling paging. The m3u call returns a String, so it needs a converter that can produce
 * plain text.
 */
package com.dratefen.klibs.http

import com.dratefen.core.beans.AppConfig
import com.dratefen.core.beans.CFOptimizationIp
import com.dratefen.core.beans.CategoryList
import com.dratefen.core.beans.MediaListResponse
import com.dratefen.core.beans.NodeConfig
import com.dratefen.klibs.database.NodeConfigHelper

import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

/* ==========================================================================
   Retrofit 网络框架接口, 用于定义全局请求方法; 均以 suspend fun 方式定义,
   在协程中执行; 带默认值的 url 参数取自 NodeConfigHelper.getBaseUrl() 获取的节点网址
*/

interface ApiService {

    /**
     * 获取初始配置信息
     */
    @GET
    suspend fun getAppConfig(
        @Url url: String,
        @Query("app") app: String,
        @Query("ver") ver: Long,
        @Query("sys") sys: Int,
        @Query("sign") sign: String
    ): AppConfig

    /**
     * 获取节点配置
     */
    @GET
    suspend fun getMediaNodeConfig(
        @Url url: String,
        @Query("ver") ver: Long
    ): NodeConfig


    /**
     * 获取 m3u 文件内容
     */
    @GET
    suspend fun getTvM3uContent(
        @Url url: String
    ): String

    /**
     * 获取分类列表
     */
    @GET
    suspend fun getCategoryList(
        @Url url: String = NodeConfigHelper.getBaseUrl(),
        @Query("ac") ac: String = "list"
    ): CategoryList

    /**
     * 获取单条或多条资源详情
     */
    @GET
    suspend fun getMediaDetailData(
        @Url url: String = NodeConfigHelper.getBaseUrl(),
        @Query("ac") ac: String = "detail",
        @Query("ids") ids: String
    ): MediaListResponse

    /**
     * 获取搜索结果列表
     */
    @GET
    suspend fun getSearchData(
        @Url url: String = NodeConfigHelper.getBaseUrl(),
        @Query("ac") ac: String = "detail",
        @Query("wd") wd: String,
        @Query("pg") pageIndex: Int = 1
    ): MediaListResponse

    /**
     * 获取最近更新的视频列表（默认每页20个）
     */
    @GET
    suspend fun getRecentUpdateData(
        @Url url: String = NodeConfigHelper.getBaseUrl(),
        @Query("ac") ac: String = "detail",
        @Query("pagesize") pagesize: Int = 20
    ): MediaListResponse

    /**
     * 获取某分类的列表（默认每页30个）
     */
    @GET
    suspend fun getSubCategoryData(
        @Url url: String = NodeConfigHelper.getBaseUrl(),
        @Query("ac") ac: String = "detail",
        @Query("t") typeId: Int,
        @Query("pagesize") pagesize: Int = 30,
        @Query("pg") pageIndex: Int = 1
    ): MediaListResponse


    /**
     * 发送 POST 请求，获取 CF 优选 IP 数据
     */
    @Headers(
        "origin: https://stock.hostmonit.com",
        "referer: https://stock.hostmonit.com/",
        "content-type: application/json"
    )
    /**
     * Sends the map as the request body under a fixed JSON content type and fixed origin and
     * referer headers.
     */
    @POST
    suspend fun postCFOptimizationIp(
        @Url url: String,
        @Body body: Map<String, String>
    ): CFOptimizationIp

}
