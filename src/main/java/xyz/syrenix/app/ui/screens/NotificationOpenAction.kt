/*
 * Wraps opening a notification's link as a no-argument callback that launches a view intent for
 * its URL.
 */
package xyz.syrenix.app.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri

import androidx.compose.foundation.layout.ColumnScope

import xyz.syrenix.app.data.remote.AppNotificationDto

private class NotificationOpenAction(private val scope: ColumnScope, private val context: Context, private val n: AppNotificationDto) : Function0<Unit> {
    override fun invoke() {
            // Any exception from the launch, such as no app being able to view the URL, is caught
            // and discarded rather than thrown.
            scope.runCatching { context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(n.url))) }
    }
}
