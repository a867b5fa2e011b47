/*
 * Lets Retrofit hand back raw response text, such as M3U playlists, as a String instead of parsed
 * JSON.
 */
package com.dratefen.klibs.http

import java.lang.reflect.Type

import okhttp3.ResponseBody

import retrofit2.Converter
import retrofit2.Retrofit

/**
 * 自定义字符串转换器, 使框架能处理非 JSON 格式数据（如 M3U 文本）,
 * 并将其转换为字符串数据
 */
internal class StringConverterFactory : Converter.Factory() {

    //单例, 避免反复创建同一实例
    companion object {
        val INSTANCE = StringConverterFactory()
    }

    /**
     * Returns this converter for every type without checking it, and Retrofit uses the first
     * factory that accepts a type, so registration order decides which responses get it.
     */
    override fun responseBodyConverter(
        type: Type,
        annotations: Array<Annotation>,
        retrofit: Retrofit
    ): Converter<ResponseBody, *>? {
        //直接读取响应体的文本内容
        return StringConverter()
    }

    private inner class StringConverter : Converter<ResponseBody, String> {
        /**
         * string() reads the whole body into memory and closes it.
         */
        override fun convert(responseBody: ResponseBody): String {
            return responseBody.string()
        }
    }
}
