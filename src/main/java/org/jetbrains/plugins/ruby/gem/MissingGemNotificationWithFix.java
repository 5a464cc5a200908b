/*
 * Reports that a gem cannot be used, either because the module has no Ruby SDK or because the gem
 * is not found in it. It posts an error notification with one link that addresses the cause:
 * opening module settings or installing the gem in the background. checkGemExecPresenceOrInstall
 * reports success through the callback at once when the gem is found. Otherwise it returns false,
 * and the callback fires only after the user clicks the link. A click on the install link
 * re-checks once; any later failure reports false.
 */
package org.jetbrains.plugins.ruby.gem;

import com.intellij.notification.Notification;
import com.intellij.notification.NotificationGroup;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.wm.ToolWindowId;

import java.util.HashMap;
import java.util.Map;

import javax.swing.event.HyperlinkEvent;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.gem.GemCompatibilityUtil;
import org.jetbrains.plugins.ruby.gem.util.GemSearchUtil;
import org.jetbrains.plugins.ruby.support.UIUtil;

public class MissingGemNotificationWithFix extends Notification {
  /**
   * Notifications are shown in the Run tool window group, while install errors go to a log-only
   * group.
   */
  private static final NotificationGroup NOTIFICATION_GROUP = NotificationGroup.toolWindowGroup("Gem", ToolWindowId.RUN);
  private static final NotificationGroup LOG_GROUP = NotificationGroup.logOnlyGroup("Gem.Installing.Errors");


  /**
   * The title is empty and the content is the HTML from renderMessage. The listener tells the
   * reasons apart by the link's href, which renderMessage sets to the reason's link key.
   */
  private MissingGemNotificationWithFix(@NotNull Reason reason,
                                        @NotNull final Module module,
                                        @Nullable final Sdk sdk,
                                        @NotNull final String gemName,
                                        @NotNull NotificationType type,
                                        @Nullable final Runnable postAction) {
    super(NOTIFICATION_GROUP.getDisplayId(), "", renderMessage(reason, gemName, sdk), type, null);
    setListener(new NotificationListener.Adapter() {
      @Override
      protected void hyperlinkActivated(@NotNull Notification notification, @NotNull HyperlinkEvent e) {
        String linkType = e.getDescription();
        if (Reason.SDK_NOT_SET.getLinkKey().equals(linkType)) {
          // The post action runs right after settings are opened, not once the user has chosen an
          // SDK, so the caller's callback gets false here.
          UIUtil.openRubyModuleSettings(module);
          if (postAction != null) {
            postAction.run();
          }
        }
        else if (Reason.GEM_NOT_FOUND.getLinkKey().equals(linkType)) {
          // Only the GEM_NOT_FOUND path creates this notification with a non-null SDK.
          if (sdk == null) {
            throw new IllegalStateException("sdk must not be null in that notification type");
          }
          installGem(sdk, module, gemName, postAction);
        }
        else
          throw new IllegalStateException(linkType);
      }
    });
  }

  /**
   * Must be called with read access. It does nothing for a disposed module, since installing into
   * it would be pointless.
   */
  private void installGem(@NotNull Sdk sdk,
                          @NotNull Module module,
                          @NotNull String name,
                          @Nullable Runnable postAction) {
    ApplicationManager.getApplication().assertReadAccessAllowed();
    if (module.isDisposed()) {
      return;
    }
    Map<GemDependency, String> errorsMap = new HashMap<>();
    GemInstallUtil.installAndAddGemsInBackground(sdk, module,
                                                 GemCompatibilityUtil.createDependency(sdk, name),
                                                 true,
                                                 false,
                                                 () -> {
                                                   // The completion step checks disposal again because
                                                   // the module may have been disposed while the
                                                   // install ran. It then expires this notification so
                                                   // its link stops acting, and finally runs the post
                                                   // action.
                                                   if (module.isDisposed()) return;
                                                   expire();
                                                   if (postAction != null) {
                                                     postAction.run();
                                                   }
                                                 },
                                                 errorsMap);
    // Collected error messages are joined with a blank line between them. For example, the
    // messages "a" and "b" become "a\n\nb".
    if (!errorsMap.isEmpty()) {
      LOG_GROUP.createNotification(errorsMap.values().stream().reduce((s1, s2) -> s1 + '\n' + '\n' + s2).orElseGet(String::new),
                                   NotificationType.ERROR);
    }
  }


  /**
   * Checks for gem exec/xxx presence setting balloon if appropriate
   */
  public static boolean checkGemExecPresenceOrInstall(@NotNull Module module,
                                                      @Nullable final Sdk rubySdk,
                                                      @NotNull String gemName,
                                                      @NotNull Callback callback) {
    // The first call always starts at attempt 0, which allows one re-check after an install.
    return checkGemExecPresenceOrInstallWithAttempt(module, rubySdk, gemName, 0, callback);
  }

  /**
   * Each reason pairs a bundle key for the message text with a link key. The link key serves both
   * as the link's href and as the bundle key for the link text.
   */
  private enum Reason {
    SDK_NOT_SET("gems.inspection.gem.no.sdk", "sdk.select.prompt.title"),
    GEM_NOT_FOUND("gems.inspection.gem.not.available", "gems.inspection.try.to.install");

    @NotNull
    private final String myNotificationContentKey;
    @Nullable
    private final String myLinkKey;

    Reason(@NotNull String content, @Nullable String linkKey) {
      myNotificationContentKey = content;
      myLinkKey = linkKey;
    }

    @NotNull
    public String getNotificationContentKey() {
      return myNotificationContentKey;
    }

    @NotNull
    public String getLinkKey() {
      // This throws only for a reason constructed with a null link key.
      if (myLinkKey == null) throw new UnsupportedOperationException();
      return myLinkKey;
    }
  }

  @NotNull
  private static String renderMessage(@NotNull Reason reason, @NotNull String gemName, @Nullable Sdk sdk) {
    // The message receives the gem name and then the SDK name, or the gem name a second time when
    // no SDK is given. For example, gem "rake" with SDK "ruby-2" gives the arguments ("rake",
    // "ruby-2").
    return "<p style=\"padding: 0; margin: 0;\">" +
           RBundle.message(reason.getNotificationContentKey(), gemName, sdk == null ? gemName : sdk.getName()) +
           "</p>" +
           "<p style=\"text-align: center;\">" +
           "<a href=\"" + reason.getLinkKey() +"\">" +
           RBundle.message(reason.getLinkKey(), gemName) +
           "</a>" +
           "</p>";
  }

  private static void notify(@NotNull Reason reason,
                             @NotNull final Module module,
                             @Nullable final Sdk sdk,
                             @NotNull String gemName,
                             @NotNull NotificationType type,
                             @Nullable Runnable postAction) {
    // The notification is marked important and posted to the module's project.
    new MissingGemNotificationWithFix(reason, module, sdk, gemName, type, postAction)
      .setImportant(true).notify(module.getProject());
  }


  /**
   * The callback receives true when the gem is found. It receives false when the SDK is missing or
   * the gem is still absent after the allowed re-check.
   */
  @FunctionalInterface
  public interface Callback {

    void done(boolean success);
  }


  /**
   * The return value reflects only the immediate check. A false result means a notification was
   * posted and the callback will run later, and only if the user clicks its link.
   */
  private static boolean checkGemExecPresenceOrInstallWithAttempt(@NotNull Module module,
                                                                  @Nullable final Sdk rubySdk,
                                                                  @NotNull String gemName,
                                                                  int attempt,
                                                                  @NotNull Callback callback) {
    if (rubySdk == null) {
      notify(Reason.SDK_NOT_SET, module, null, gemName, NotificationType.ERROR, () -> callback.done(false));
      return false;
    }
    else {
      final GemInfo gem = GemSearchUtil.findGem(module, rubySdk, gemName);

      if (gem == null) {
        notify(Reason.GEM_NOT_FOUND, module, rubySdk, gemName, NotificationType.ERROR, () -> {
          // Trace: at attempt 0 the gem is missing and the user clicks install. After the install,
          // the gem is re-checked at attempt 1. If it is still missing, a second notification
          // appears, and clicking its link ends with done(false).
          if (attempt == 0) {
            checkGemExecPresenceOrInstallWithAttempt(module, rubySdk, gemName, attempt + 1, callback);
          }
          else {
            callback.done(false);
          }
        });
        return false;
      }
    }
    // This point is reached only when the SDK is set and the gem was found.
    callback.done(true);
    return true;
  }
}
