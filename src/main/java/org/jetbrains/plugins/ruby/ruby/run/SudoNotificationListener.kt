/*
 * Maps link clicks in the sudo notification to reruns: "sudo" reruns with sudo and "noSudo" reruns
 * plainly, while "ignore" or any other link does nothing, and every click expires the
 * notification.
 */
package org.jetbrains.plugins.ruby.ruby.run

import com.intellij.notification.Notification
import com.intellij.notification.NotificationListener
import javax.swing.event.HyperlinkEvent

class SudoNotificationListener(private val myRerunAction: ConsoleRunner.RerunAction) : NotificationListener {

    override fun hyperlinkUpdate(notification: Notification, event: HyperlinkEvent) {
        if (event.description != "ignore") {
            when (event.description) {
                "sudo"   -> myRerunAction.runWithSudo()
                "noSudo" -> myRerunAction.perform()
            }
        }
        notification.expire()
    }
}
