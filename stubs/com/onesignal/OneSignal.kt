// Stand-in for the OneSignal push SDK, whose artifacts and server can't be had here. It gives
// this install one push subscription id (a random UUID kept in the app's SharedPreferences) and
// answers the notification permission from the system's NotificationManager.
package com.onesignal

import android.app.NotificationManager
import android.content.Context
import java.util.UUID

object OneSignal {
    private var context: Context? = null
    private var subscriptionId = ""

    fun initWithContext(context: Context, appId: String) {
        val prefs = context.getSharedPreferences("onesignal", Context.MODE_PRIVATE)
        subscriptionId = prefs.getString("push_subscription_id", null)
            ?: UUID.randomUUID().toString().also { prefs.edit().putString("push_subscription_id", it).apply() }
        this.context = context.applicationContext
    }

    object Notifications {
        suspend fun requestPermission(fallbackToSettings: Boolean): Boolean =
            context?.getSystemService(NotificationManager::class.java)?.areNotificationsEnabled() ?: false
    }

    object User {
        val pushSubscription = PushSubscription()
    }

    class PushSubscription {
        val id: String get() = subscriptionId
    }
}
