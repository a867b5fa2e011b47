/*
 * Sends the user to a system screen where the app can be allowed to start on its own, but only
 * when battery optimizations are not yet ignored for the app. checkAndRequestAutoStart gates on
 * isAutoStartAllowed and then calls jumpToAutoStartSettings, which picks a vendor-specific
 * settings activity from the device manufacturer. When no vendor matches, or launching the chosen
 * activity throws, tryCommonSettings walks a chain of generic screens. If every launch in that
 * chain fails, it ends with a toast asking the user to do it by hand.
 */
package com.dratefen.design.settings

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings
import com.dratefen.klibs.showToast

/**
 * 自启动管理帮助类
 */
object AutoStartHelper {

    /**
     * 检查并引导用户开启自启动
     */
    fun checkAndRequestAutoStart(context: Context) {
        //先检查是否已经忽略电池优化（作为基础门槛）

        //如果没忽略电池优化，直接尝试跳转
        if (!isAutoStartAllowed(context)) {
            // Reached only on API 23 and above, because below that isAutoStartAllowed always
            // returns true, so older devices never see a settings screen.
            jumpToAutoStartSettings(context)
        }
    }

    /**
     * 检查是否已经忽略电池优化
     * 注意：这并不能完全代表自启动已开启，但在很多设备上是必要条件
     */
    private fun isAutoStartAllowed(context: Context): Boolean {
        val pm = context.getSystemService(Context.POWER_SERVICE) as PowerManager
        val pkg = context.packageName
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // isIgnoringBatteryOptimizations exists only from API 23 (M), hence the version guard
            // around it.
            pm.isIgnoringBatteryOptimizations(pkg)
        } else {
            true // 6.0 以下默认有权限
        }
    }

    /**
     * 根据厂商跳转到对应的自启动管理页面
     */
    private fun jumpToAutoStartSettings(context: Context) {
        // Lowercased so the substring checks below match however the vendor capitalizes its name.
        // The first matching branch wins, so a manufacturer string containing two of the keys
        // takes the earlier one.
        val manufacturer = Build.MANUFACTURER.lowercase()
        val intent = Intent()

        try {
            // Each vendor branch only fills in the explicit component, and the single launch
            // happens after the when.
            when {
                // 小米
                manufacturer.contains("xiaomi") -> {
                    intent.component = ComponentName(
                        "com.miui.securitycenter",
                        "com.miui.permcenter.autostart.AutoStartManagementActivity"
                    )
                }

                // Hisense
                manufacturer.contains("hisense") -> {
                    intent.component = ComponentName(
                            "com.android.tv.settings",
                            "com.android.tv.settings.device.apps.AppsActivity"
                    )
                }

                // TCL
                manufacturer.contains("tcl") -> {
                    intent.component = ComponentName(
                            "com.tcl.android.launcher",
                            "com.tcl.android.launcher.permission.PermissionActivity"
                    )
                }

                // Skyworth
                manufacturer.contains("skyworth") -> {
                    intent.component = ComponentName(
                            "com.skyworth.settings",
                            "com.skyworth.settings.apps.AppManageActivity"
                    )
                }

                // Changhong
                manufacturer.contains("changhong") -> {
                    intent.component = ComponentName(
                            "com.changhong.settings",
                            "com.changhong.settings.applications.ApplicationsSettings"
                    )
                }

                // Konka
                manufacturer.contains("konka") -> {
                    intent.component = ComponentName(
                            "com.konka.android.tv.settings",
                            "com.konka.android.tv.settings.AppManagerActivity"
                    )
                }

                // Coocaa
                manufacturer.contains("coocaa") -> {
                    intent.component = ComponentName(
                            "com.coocaa.os.settings",
                            "com.coocaa.os.settings.AppSettingsActivity"
                    )
                }

                // Letv
                manufacturer.contains("letv") -> {
                    intent.component = ComponentName(
                            "com.letv.android.settings",
                            "com.letv.android.settings.applications.ApplicationsManageActivity"
                    )
                }

                // Sony
                manufacturer.contains("sony") -> {
                     intent.component = ComponentName(
                            "com.android.tv.settings",
                            "com.android.tv.settings.device.apps.AppManagementActivity"
                    )
                }

                // Philips
                manufacturer.contains("philips") -> {
                     intent.component = ComponentName(
                            "com.tpv.settings",
                            "com.tpv.settings.applications.ApplicationsSettings"
                    )
                }

                // 兜底通用方案：尝试通用的设置跳转
                else -> {
                    tryCommonSettings(context)
                    // The return skips the shared startActivity below, which would otherwise
                    // launch an Intent with neither a component nor an action.
                    return
                }
            }

            // Needed because context may not be an Activity, and starting an activity from a
            // non-Activity context without this flag throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)

        } catch (e: Exception) {
            // Typically reached when the named component is not installed on this device, which
            // makes startActivity throw. Falling back means the user still lands on some settings
            // screen.
            e.printStackTrace()
            // 如果特定跳转失败，尝试通用跳转
            tryCommonSettings(context)
        }
    }

    /**
     * 尝试通用的设置跳转
     */
    private fun tryCommonSettings(context: Context) {
        // Three launches are tried in order, each only if the previous one threw: the app's own
        // details page, then the full application list, then a TV settings apps activity. The
        // toast shows only when all three fail.
        try {
             // 尝试跳转到 App 信息页
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package: scheme URI tells the system which app's details page to open.
            intent.data = Uri.parse("package:${context.packageName}")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // 跳转到所有应用列表页作为保底
            try {
                val intent = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(intent)
            } catch (ex: Exception) {
                ex.printStackTrace()

                try {
                    //最后的兜底，打开 Android TV 设置中的应用列表
                    val intent = Intent()
                    intent.component = ComponentName(
                        "com.android.tv.settings",
                        "com.android.tv.settings.device.apps.AppsActivity"
                    )
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    context.startActivity(intent)
                } catch (finalEx: Exception) {
                    finalEx.printStackTrace()
                    // 提示用户手动去设置
                    showToast("请去系统设置中手动开启自启动")
                }
            }
        }
    }
}
