/*
 * Integer codes for each stage of an app upgrade, from idle through downloading and ready to
 * install, to canceled, error and end.
 */
package com.dratefen.design.composables.update

class Action {
    /**
     * Codes are read as Action.idle and so on, with no instance needed.
     */
    companion object {

        /**
         * idle 闲置状态：还没有开始升级
         */
        const val idle = 1
        /**
         * downloading 升级下载中
         */
        const val downloading = 2

        /**
         * readyInstall 可安装状态
         */
         const val readyInstall = 4
        /**
         * 取消了升级操作：可能点击了取消下载，或者下载中关闭网络
         */
         const val canceled = 5

        /**
         * 错误状态
         */
         const val error = 6

        /**
         * 结束状态
         */
         const val end = 7
    }
}
