/*
 * Handles the RuboCop linter gem for a Ruby SDK: its gem and script names, installing it in the
 * background, and reacting when it is missing. `handleMissingGem` queues `doHandleMissingGem` on
 * the UI thread. That method turns the inspection off and shows a warning notification. When the
 * SDK is compatible, the notification carries an action that calls `installToSdk` and re-enables
 * the inspection once installation finishes. Static helpers build RuboCop notifications.
 * `getModel` picks either this shared instance or `StandardLinterModel.INSTANCE` from the
 * inspection's `myUseStandardGemIfPossible` flag.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.rubocop;

import com.intellij.codeInspection.ex.Tools;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationListener;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.DumbAwareAction;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.util.SmartList;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemDependency;
import org.jetbrains.plugins.ruby.gem.GemInstallUtil;
import org.jetbrains.plugins.ruby.gem.gem.GemCompatibilityUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RubyLanguageLevelPusher;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.jetbrains.plugins.ruby.ruby.sdk.RubyVersionUtil;

/**
 * Shared through `INSTANCE`; the protected constructor lets `StandardLinterModel` extend it, since
 * `getModel` returns that model's instance under this type.
 */
public class RubocopLinterModel {
  public static final RubocopLinterModel INSTANCE = new RubocopLinterModel();

  private static final String GEM_NAME = "rubocop";
  private static final String GEM_SCRIPT_NAME = "rubocop";
  private static final Logger LOG = Logger.getInstance(RubocopLinterModel.class);
  private static final String RUBOCOP_NOTIFICATION_DISPLAY_ID = "Rubocop.Notification";

  protected RubocopLinterModel() {
  }

  /**
   * Overridable, so a subclass can supply a different gem name; every message and install here
   * goes through this getter, not the constant.
   */
  @NotNull
  public String getGemName() {
    return GEM_NAME;
  }

  @NotNull
  public String getGemScriptName() {
    return GEM_SCRIPT_NAME;
  }


  /**
   * Installs the linter gem into the given SDK in background.
   *
   * @param module - can be null
   * @param sdk    - the SDK to install into
   */
  void installToSdk(@Nullable Module module, @NotNull Sdk sdk, @Nullable Runnable onFinish) {
    // One map is passed to both install calls, so failures from the "parallel" step and the linter
    // step gather in the same map.
    final Map<GemDependency, String> gemsFailedToInstall = new HashMap<>();
    // Installs the linter gem itself; it runs either right away or as the completion callback of
    // the "parallel" install, and the caller's `onFinish` runs after it.
    Runnable onFinishInner = () -> {
      final List<GemDependency> gemDependency = GemCompatibilityUtil.createDependency(sdk, getGemName());
      final boolean installForceFully = true;
      GemInstallUtil.installAndAddGemsInBackground(sdk, module, gemDependency, installForceFully, false, onFinish, gemsFailedToInstall);
    };

    final LanguageLevel languageLevel = RubyLanguageLevelPusher.getEffectiveLanguageLevel(sdk);
    // For example, an SDK whose effective level is below `RUBY22` gets "parallel" installed first,
    // then the linter; at 2.2 or later only the linter is installed.
    if (languageLevel.isLessThan(LanguageLevel.RUBY22)) {
      // on Ruby older than 2.2 install the parallel gem first, then the linter gem
      final List<GemDependency> dependency = GemCompatibilityUtil.createDependency(sdk, "parallel");
      GemInstallUtil.installAndAddGemsInBackground(sdk, module, dependency, true, false, onFinishInner, gemsFailedToInstall);
    }
    else {
      onFinishInner.run();
    }
  }

  @Override
  public String toString() {
    return "Linter: " + getGemName();
  }

  /**
   * Decides whether the missing-gem notification offers an install action; SDKs older than 2.0 get
   * manual-install text instead.
   */
  public boolean isSdkCompatible(@NotNull Sdk sdk) {
    return RubyVersionUtil.isVersionGreaterOrEqual(sdk, "2.0");
  }

  void handleMissingGem(@NotNull RubocopInitialInformation initialInformation) {
    // Deferred with `invokeLater` because `doHandleMissingGem` asserts it runs on the dispatch
    // thread.
    ApplicationManager.getApplication().invokeLater(() -> doHandleMissingGem(initialInformation));
  }

  void doHandleMissingGem(@NotNull RubocopInitialInformation initialInformation) {
    LOG.debug("Gem is missing: " + getGemName());

    ApplicationManager.getApplication().assertIsDispatchThread();
    final Project project = initialInformation.getProject();
    // The project may be disposed between queuing and running, so nothing is shown then.
    if (project.isDisposed()) {
      return;
    }
    if (!RubocopInspection.isEnabled(project)) {
      return; // don't show notification if inspection is off
    }
    RubocopInspection.disableInspection(project, true);
    final Sdk sdk = initialInformation.getSdk();
    String content = RBundle.message("inspection.rubocop.no.gem", getGemName());
    List<AnAction> actions = new SmartList<>();

    // A compatible SDK gets a one-click install action; otherwise the manual-install text is
    // appended and the notification has no actions.
    if (isSdkCompatible(initialInformation.getSdk())) {
      actions.add(new DumbAwareAction(RBundle.message("inspection.rubocop.no.gem.action.title", getGemName())) {
        @Override
        public void actionPerformed(@NotNull AnActionEvent e) {
          // Expiring the notification first removes it, so its install action can't be clicked
          // again.
          Notification.get(e).expire();
          ApplicationManager.getApplication().assertReadAccessAllowed();
          if (project.isDisposed()) {
            return;
          }
          // Passing `enableInspection` as the completion callback turns the inspection back on
          // after the background install.
          installToSdk(initialInformation.getModule(), sdk, () -> RubocopInspection.enableInspection(project));
        }
      });
    } else {
      content += RBundle.message("inspection.rubocop.no.gem.manual.text", getGemName());
    }
    showRubocopMessage(RBundle.message("inspection.rubocop.disabled"),
                        content, NotificationType.WARNING, null, actions.toArray(AnAction.EMPTY_ARRAY));
  }

  /**
   * Always uses the shared default model, with no module and no completion callback.
   */
  public static void installRubocop(@NotNull Sdk sdk) {
    INSTANCE.installToSdk(null, sdk, null);
  }

  static void showRubocopMessage(@NotNull String title,
                                  @NotNull String content,
                                  @NotNull NotificationType notificationType,
                                  @Nullable NotificationListener urlListener, @NotNull AnAction[] actions) {
    // Every RuboCop notification shares this display id; `urlListener` may be null when the
    // content has no links.
    Notification notification = new Notification(RUBOCOP_NOTIFICATION_DISPLAY_ID, title, content, notificationType, urlListener);
    for (AnAction action : actions) {
      notification.addAction(action);
    }
    Notifications.Bus.notify(notification);
  }

  @NotNull
  static AnAction createDisableRubocopAction(@NotNull Project project) {
    // The notification is expired before the inspection is disabled, so the action only fires from
    // the notification it belongs to.
    return new AnAction(RBundle.message("inspection.rubocop.disable")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent e) {
        Notification.get(e).expire();
        RubocopInspection.disableInspection(project, false);
      }
    };
  }

  static void showRubocopError(@NotNull String content, @NotNull AnAction... actions) {
    showRubocopError(content, null, actions);
  }

  static void showRubocopError(@NotNull String content, @Nullable NotificationListener urlListener, @NotNull AnAction... actions) {
    showRubocopMessage(RBundle.message("inspection.rubocop.error"), content, NotificationType.ERROR, urlListener, actions);
  }

  @NotNull
  public static RubocopLinterModel getModel(@NotNull Project project) {
    // The project's inspection flag selects the standard model when it is set; otherwise the
    // default model is returned.
    return RubocopInspection.getInstance(project).myUseStandardGemIfPossible ? StandardLinterModel.INSTANCE : INSTANCE;
  }

  @NotNull
  public static RubocopLinterModel getModel(@NotNull Tools tool) {
    // `requireNonNull` throws if the tool doesn't resolve to a RuboCop inspection.
    RubocopInspection rubocopInspection = Objects.requireNonNull(RubocopInspection.from(tool));
    return rubocopInspection.myUseStandardGemIfPossible ? StandardLinterModel.INSTANCE : INSTANCE;
  }
}
