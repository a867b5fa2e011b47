/*
 * On a television, opens the main activity after boot if the application reports auto-boot run,
 * and logs an analytics event.
 */
package com.dratefen.app.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.dratefen.app.MainActivity
import com.dratefen.app.MyApplication
import com.dratefen.klibs.AnalyticsUtil
import com.dratefen.klibs.isTelevision

class BootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        // Other actions are ignored, and the is-check guarantees that the cast below succeeds.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED && isTelevision() && context.applicationContext is MyApplication) {
            val isAutoBootRun = (context.applicationContext as MyApplication).isAutoBootRun()

            if (isAutoBootRun) {
                val mainIntent = Intent(context, MainActivity::class.java)
                // A receiver context is not an activity, so the launch needs a new task.
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                context.startActivity(mainIntent)

                AnalyticsUtil.onEvent("RunWhenBoot")
            }
        }
    }

}
