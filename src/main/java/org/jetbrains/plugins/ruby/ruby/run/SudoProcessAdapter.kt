/*
 * Watches console output for the sudo error raised when no terminal or askpass program is
 * available, and shows a notification offering to rerun the process. The link targets built in
 * createNotificationContent ("sudo", "noSudo", "ignore") are the values SudoNotificationListener
 * dispatches on. rerunAction must be assigned before matching output arrives, because it is read
 * when the notification is built.
 */
package org.jetbrains.plugins.ruby.ruby.run

import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.notification.Notification
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.project.Project
import org.jetbrains.plugins.ruby.RBundle

/**
 * Process helper watching console output for a sudo failure and offering to rerun the process.
 */
class SudoProcessAdapter(
  baseProcessListener: ProcessListener,
  val project: Project
):  RubyConsoleProcessAdapter(baseProcessListener) {
    lateinit var rerunAction: ConsoleRunner.RerunAction

    override fun onTextAvailable(event: ProcessEvent) {
        val output = event.text
        if (output.contains("sudo: no tty present and no askpass program specified")) {
            // Nothing is shown in unit test mode or when the event did not come from a
            // RubyProcessHandler.
            if (!ApplicationManager.getApplication().isUnitTestMode) {
                if (event.source is RubyProcessHandler) {
                    val notification = Notification(
                        SUDO_NOTIFICATION_GROUP,
                        RBundle.message("sudo.notifications.title"),
                        createNotificationContent(),
                        NotificationType.INFORMATION,
                        SudoNotificationListener(rerunAction)
                    )
                    Notifications.Bus.notify(notification, project)
                }
            }
        }
    }

    companion object {
        private const val SUDO_NOTIFICATION_GROUP = "sudo"

        private fun createNotificationContent(): String {
            val content = "It seems sudo is required."
            val rerunLink = "<a href=\'sudo\'>Rerun with sudo</a>"
            val noSudo = "<a href=\'noSudo\'>Rerun</a>"
            val ignoreLink = "<a href=\'ignore\'>Ignore</a>"
            // The three links follow a line break and are separated by two non-breaking spaces
            // each.
            return content + "<br>" + rerunLink + "&nbsp;&nbsp;" + noSudo + "&nbsp;&nbsp;" + ignoreLink
        }
    }
}
