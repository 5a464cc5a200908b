/*
 * Watches a process's console output for signs of missing gems and offers a notification with a
 * link that runs bundle install. Each output chunk reaches onTextAvailable through
 * RubyConsoleProcessAdapter, which hands the text to processBundlerMissingGems unless the run has
 * one of two excluded execution IDs. The notification shown is stored in the module's user data,
 * so only one is live per module at a time; an Alarm hides and expires it after 10 seconds.
 * Clicking its link runs the registered bundle install action through
 * BundlerMissingGemsNotificationListener.
 */
package org.jetbrains.plugins.ruby.ruby.run

import com.intellij.execution.process.CapturingProcessAdapter
import com.intellij.execution.process.ProcessEvent
import com.intellij.execution.process.ProcessListener
import com.intellij.notification.Notification
import com.intellij.notification.NotificationListener
import com.intellij.notification.NotificationType
import com.intellij.notification.Notifications
import com.intellij.openapi.actionSystem.ActionManager
import com.intellij.openapi.diagnostic.Logger
import com.intellij.openapi.module.Module
import com.intellij.openapi.util.Key
import com.intellij.util.Alarm
import javax.swing.event.HyperlinkEvent
import com.intellij.openapi.wm.ToolWindowId
import com.intellij.openapi.wm.ToolWindowManager
import org.jetbrains.plugins.ruby.RBundle
import org.jetbrains.plugins.ruby.gem.bundler.actions.AbstractBundlerAction

/**
 * Process helper for processing Bundler output looking for error notification when some gems are missing.
 */
class BundlerMissingGemsProcessAdapter @JvmOverloads constructor(
    private val module: Module,
    private val executionID: String?,
    baseProcessListener: ProcessListener = CapturingProcessAdapter()
) : RubyConsoleProcessAdapter(baseProcessListener) {

    override fun onTextAvailable(event: ProcessEvent) {
        // A null executionID is not in the list, so runs without an ID are still checked.
        if (executionID !in listOf("GEMFILE_HAS_MISSING_GEMS", "GENERATORS_SILENT_UPDATE")) {
            processBundlerMissingGems(module, event.text)
        }
    }

    private class BundlerMissingGemsNotificationListener(private val module: Module) : NotificationListener {

        override fun hyperlinkUpdate(notification: Notification, event: HyperlinkEvent) {
            if (event.description == "bundle_install") {
                // getAction returns null when no action has this ID, which leads to the warning
                // below instead of a run.
                val bundleInstallAction = ActionManager.getInstance().getAction(
                        "org.jetbrains.plugins.ruby.gem.bundler.actions.RunBundlerInstallAction"
                ) as AbstractBundlerAction?
                if (bundleInstallAction != null) {
                    bundleInstallAction.runBundlerAction(module)
                } else {
                    LOG.warn("Cannot find 'bundle install' action.")
                }
            }
            // Every link click expires the notification, so processBundlerMissingGems can show a
            // new one on the next match.
            notification.expire()
        }
    }

    companion object {

        private const val BUNDLER_NOTIFICATION_GROUP = "bundler"
        private const val BUNDLER_GEM_NOT_FOUND      = "Bundler::GemNotFound"
        private const val BUNDLE_INSTALL             = "`bundle install`"

        private val LOG: Logger = Logger.getInstance(BundlerMissingGemsProcessAdapter::class.java)
        private val BUNDLE_MISSING_GEMS: Key<Notification> = Key.create("BUNDLE_MISSING_GEMS")

        private fun processBundlerMissingGems(module: Module, output: String) {
            // Each chunk is checked on its own, so a marker split across two chunks does not
            // match.
            if (output.contains(BUNDLER_GEM_NOT_FOUND) || output.contains(BUNDLE_INSTALL)) {
                // A notification is built for every matching chunk but shown only when none is
                // live.
                val notification = Notification(
                    BUNDLER_NOTIFICATION_GROUP,
                    RBundle.message("bundler.console.gem.not.found.title"),
                    RBundle.message("bundler.console.gem.not.found.description"),
                    NotificationType.INFORMATION,
                    BundlerMissingGemsNotificationListener(module)
                )
                val oldNotification = module.getUserData(BUNDLE_MISSING_GEMS)
                // For example, a second matching chunk 3 seconds after the first finds the stored
                // unexpired notification and is dropped.
                if (oldNotification == null || oldNotification.isExpired) {
                    Notifications.Bus.notify(notification, module.project)
                    // Expire the notification after 10 seconds
                    Alarm().addRequest(
                        {
                            // Once the module is disposed, the notification is neither expired nor
                            // cleared here.
                            if (!module.isDisposed) {
                                val runBalloon = ToolWindowManager.getInstance(module.project)
                                    .getToolWindowBalloon(ToolWindowId.RUN)
                                if (runBalloon != null) {
                                    runBalloon.hide()
                                }
                                notification.expire()
                                // Clearing the key lets the next matching chunk show a fresh
                                // notification.
                                module.putUserData(BUNDLE_MISSING_GEMS, null)
                            }
                        },
                        10000
                    )
                    module.putUserData(BUNDLE_MISSING_GEMS, notification)
                }
            }
        }
    }
}
