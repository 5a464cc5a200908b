package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.ExecutionException;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.PathMappingSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkUtil;

/**
 * Helpers for running Ruby: the runner of an SDK, checks that an SDK can run, and reports of
 * errors.
 */
public final class RunnerUtil {
  private static final Logger LOG = Logger.getInstance(RunnerUtil.class);
  @NonNls private static final String NOTIFICATION_GROUP = "Ruby run errors";

  private RunnerUtil() {
  }

  /** The SDK's runner for the module; the local runner when the SDK has no Ruby data. */
  @NotNull
  public static RubyRunner getRunner(@Nullable final Sdk sdk, @Nullable final Module module) {
    // When the SDK has no Ruby data, the module's local runner is used instead.
    final RubySdkAdditionalData data = RubySdkAdditionalData.from(sdk);
    return data != null ? data.getRunner(module) : RubyLocalRunner.getRunner(module);
  }

  @NotNull
  public static PathMappingSettings getRunnerDefaultMappings(@Nullable final Sdk sdk, @Nullable final Module module) {
    // Null means no existing mappings to extend, so the result holds what the runner adds as
    // defaults.
    return getRunner(sdk, module).addDefaultMappings(null);
  }

  /** The interpreter followed by "-e" and the script. */
  @NotNull
  public static List<String> collectCommands(@NotNull final String interpreterPath, @NotNull final String script) {
    // Copied into an ArrayList so callers can append arguments, since Arrays.asList alone is
    // fixed-size. Example: ("/usr/bin/ruby", "puts 1") gives [/usr/bin/ruby, -e, puts 1].
    return new ArrayList<>(Arrays.asList(interpreterPath, "-e", script));
  }

  /** Throws when the SDK is missing, is not a Ruby SDK or its interpreter is gone. */
  public static void validateSDK(@Nullable final Sdk sdk) throws ExecutionException {
    // Checked in this order, so the message names the first problem. An SDK that is not Ruby is
    // never tested for a valid interpreter.
    if (sdk == null) throw new ExecutionException("No Ruby interpreter is configured");
    if (!RubySdkUtil.isRubySDK(sdk)) throw new ExecutionException("'" + sdk.getName() + "' is not a Ruby interpreter");
    if (!RubySdkUtil.isSDKValid(sdk)) throw new ExecutionException("The Ruby interpreter of '" + sdk.getName() + "' was not found");
  }

  /** Like validateSDK, but tells the user what is wrong and answers false. */
  public static boolean validateSdkWithDialog(@Nullable final Sdk sdk) {
    try {
      validateSDK(sdk);
      return true;
    }
    catch (ExecutionException e) {
      showExecutionErrorDialog(e);
      return false;
    }
  }

  public static void showExecutionErrorDialog(@NotNull final ExecutionException e) {
    LOG.info(e);
    // The exception's message may be null; its toString is shown then, so the dialog text is never
    // null.
    Messages.showErrorDialog(StringUtil.notNullize(e.getMessage(), e.toString()), "Cannot Run Ruby");
  }

  public static void showErrorMessage(@Nullable final Project project, @NotNull final String title, @NotNull final Throwable e) {
    LOG.info(e);
    // Uses the same null-message fallback as the dialog. It is logged at info level before the
    // user sees it.
    Notifications.Bus.notify(new Notification(NOTIFICATION_GROUP, title, StringUtil.notNullize(e.getMessage(), e.toString()),
                                              NotificationType.ERROR), project);
  }

  /** Shows what a command wrote to stderr, when it wrote anything. */
  public static void reportErrorsIfNeeded(@Nullable final Project project, @NotNull final String title,
                                          @Nullable final String command, @Nullable final String stderr) {
    // Null, empty or whitespace-only stderr counts as nothing written, so nothing is logged or
    // shown.
    if (StringUtil.isEmptyOrSpaces(stderr)) return;
    // A null command appears as "null" in the log line but is left out of the notification.
    LOG.warn(title + " (" + command + "): " + stderr);
    // A known command heads the message on its own line; stderr is trimmed of surrounding
    // whitespace.
    Notifications.Bus.notify(new Notification(NOTIFICATION_GROUP, title,
                                              (command != null ? command + ":\n" : "") + stderr.trim(),
                                              NotificationType.WARNING), project);
  }
}
