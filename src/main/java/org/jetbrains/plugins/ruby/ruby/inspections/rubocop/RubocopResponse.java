/*
 * Runs RuboCop through a gem execution context and turns its JSON output into a response object
 * with Gson. It then maps each reported offense onto editor annotations. computeWithArguments runs
 * the script and sorts the result by exit code and output into one of three outcomes: a parsed
 * response, the shared empty response, or an error response. Failures raise a notification
 * whenever a project is available. Callers walk getFiles and call File.annotateOffenses, which
 * shares one quick-fix map across that file's offenses. Location turns 1-based line and column
 * values into a document range, and Offense replaces that range for a fixed set of metrics cops.
 */
package org.jetbrains.plugins.ruby.ruby.inspections.rubocop;

import com.google.gson.Gson;
import com.intellij.execution.ExecutionException;
import com.intellij.execution.ExecutionHelper;
import com.intellij.execution.ExecutionMode;
import com.intellij.execution.ExecutionModes;
import com.intellij.execution.process.ProcessListener;
import com.intellij.execution.process.ProcessOutput;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.HighlightSeverity;
import com.intellij.notification.Notification;
import com.intellij.notification.NotificationType;
import com.intellij.notification.Notifications;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.progress.ProgressIndicator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.progress.util.ProgressWrapper;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;
import com.intellij.util.containers.FactoryMap;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.RubyGemExecutionContext;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.holders.RContainerBase;
import org.jetbrains.plugins.ruby.ruby.run.RunnerUtil;

@SuppressWarnings("WeakerAccess")
class RubocopResponse {
  /**
   * Shared instance with every field null, so isSuccess is true and getFiles is null. It is
   * returned for missing output and after a notification, so callers must never mutate it.
   */
  private static final RubocopResponse EMPTY_RESPONSE = new RubocopResponse();
  /**
   * Caps how much stdout or stderr goes into log lines and notification details, through
   * StringUtil.trimLog.
   */
  private static final int OUTPUT_LOG_LIMIT = 1024;
  private static final Logger LOG = Logger.getInstance(RubocopResponse.class);
  /**
   * Gson fills these public fields from JSON keys with the same names, which is why the nested
   * classes use snake_case names.
   */
  @Nullable
  public Metadata metadata;
  @Nullable
  public List<File> files;
  @Nullable
  public Summary summary;

  /**
   * Assigned by createErrorResponse; a non-null value is the only thing that makes isSuccess
   * false.
   */
  @Nullable
  public String myErrorMessage;

  /**
   * The empty response and failures already reported by notification both count as success. Only a
   * start failure, or a failure with no project, reports false.
   */
  public boolean isSuccess() {
    return getErrorMessage() == null;
  }

  @Nullable
  public String getErrorMessage() {
    return myErrorMessage;
  }

  @Nullable
  public List<File> getFiles() {
    return files;
  }

  @NotNull
  private static RubocopResponse createErrorResponse(@NotNull String message) {
    final RubocopResponse response = new RubocopResponse();
    response.myErrorMessage = message;
    return response;
  }

  @NotNull
  public static RubocopResponse computeWithArguments(@NotNull RubyGemExecutionContext context, @Nullable ProcessListener processListener) {
    final ProcessOutput processOutput;
    try {
      // Under a ProgressWrapper the indicator is started if it isn't running yet, and the mode
      // gets a true flag; any other indicator, or none, gets false.
      final ProgressIndicator pi = ProgressManager.getInstance().getProgressIndicator();
      final ExecutionMode mode;
      if (pi instanceof ProgressWrapper) {
        if (!pi.isRunning()) {
          pi.start();
        }
        mode = new ExecutionModes.SameThreadMode(true);
      }
      else {
        mode = new ExecutionModes.SameThreadMode(false);
      }

      if (processListener != null) {
        mode.addProcessListener(processListener);
      }

      // The SDK is checked before the script runs. An ExecutionException from either step becomes
      // an error response carrying the exception message.
      RunnerUtil.validateSDK(context.getRubySdk());

      processOutput = context.withExecutionMode(mode).executeScript();
    }
    catch (ExecutionException e) {
      LOG.warn("Rubocop execution error: ", e);
      return createErrorResponse(RBundle.message("inspection.rubocop.error.starting", e.getMessage()));
    }

    // No process output at all yields the shared empty response, with no notification.
    if (processOutput == null) {
      LOG.debug("Empty response");
      return EMPTY_RESPONSE;
    }

    final String stderr = processOutput.getStderr();
    final String stdout = processOutput.getStdout();
    final int exitCode = processOutput.getExitCode();

    // exit codes 0 and 1 are normal results, anything else is a failure
    if (exitCode != 1 && exitCode != 0) {
      // Details text, for example exit code 2 with stderr "x": "Rubocop returned exit code:
      // 2\nstderr:\nx\n". The notification title comes from the bundle.
      final StringBuilder message = new StringBuilder();
      message.append("Rubocop returned exit code: ").append(exitCode).append("\n");
      if (StringUtil.isNotEmpty(stdout)) {
        message.append("stdout:\n").append(StringUtil.trimLog(stdout, OUTPUT_LOG_LIMIT)).append("\n");
      }
      if (StringUtil.isNotEmpty(stderr)) {
        message.append("stderr:\n").append(StringUtil.trimLog(stderr, OUTPUT_LOG_LIMIT)).append("\n");
      }
      return showErrorAndGetResult(context.getProject(), RBundle.message("inspection.rubocop.error.code", exitCode), message.toString());
    }

    // Exit code 0 or 1 with empty stdout: any stderr text is reported as a start failure,
    // otherwise the result is simply empty.
    if (StringUtil.isEmpty(stdout)) {
      if (StringUtil.isNotEmpty(stderr)) {
        return showErrorAndGetResult(context.getProject(), RBundle.message("inspection.rubocop.error.starting.no.details"), StringUtil.trimLog(stderr, OUTPUT_LOG_LIMIT));
      }

      LOG.debug("Empty output");
      return EMPTY_RESPONSE;
    }

    try {
      // Any exception here, such as malformed JSON, is reported as a parse error, with the trimmed
      // stdout as details.
      return new Gson().fromJson(stdout, RubocopResponse.class);
    }
    catch (Exception e) {
      return showErrorAndGetResult(context.getProject(), RBundle.message("inspection.rubocop.error.parsing"), StringUtil.trimLog(stdout, OUTPUT_LOG_LIMIT));
    }
  }


  /**
   * Always logs the message and details. Without a project it returns an error response holding
   * only the message. With a project it shows an error notification offering details and a
   * disable-RuboCop action, then returns EMPTY_RESPONSE, so callers see success with no files.
   */
  private static RubocopResponse showErrorAndGetResult(@Nullable final Project project, @NotNull final String message, @NotNull final String details) {
    LOG.warn(message + "\n" + details);
    if (project == null) {
      return createErrorResponse(message);
    }

    final Notification notification = new Notification(
      RBundle.message("inspection.rubocop.error.starting.no.details"),
      message,
      "",
      NotificationType.ERROR
    ).addAction(createDetailsAction(project, message, details))
     .addAction(RubocopLinterModel.createDisableRubocopAction(project));

    Notifications.Bus.notify(notification, project);

    return EMPTY_RESPONSE;
  }

  @NotNull
  private static AnAction createDetailsAction(@NotNull final Project project, @NotNull final String message, @NotNull final String details) {
    // Shows the details text, wrapped as an exception, in the execution error view titled with the
    // message.
    return new AnAction(RBundle.message("inspection.rubocop.details")) {
      @Override
      public void actionPerformed(@NotNull AnActionEvent event) {
        ExecutionHelper.showExceptions(project, Collections.singletonList(new Exception(details)),
                                       Collections.emptyList(), message, null);
      }
    };
  }

  static class Metadata {
    @Nullable
    public String rubocop_version;
    @Nullable
    public String ruby_engine;
    @Nullable
    public String ruby_version;
    @Nullable
    public String ruby_patchlevel;
    @Nullable
    public String ruby_platform;
  }

  /**
   * Counts stay 0 when the JSON lacks them, since Gson leaves primitive fields at their defaults.
   */
  static class Summary {
    public int offense_count;
    public int target_file_count;
    public int inspected_file_count;
  }

  static class File {
    @Nullable
    public String path;

    @Nullable
    public List<Offense> offenses;

    /**
     * Returns at once for null or empty offenses. FactoryMap creates each RubocopAutocorrectFix
     * lazily on the first get of a name and caches it, so offenses in the same file share one fix
     * per name; the map lives only for this call.
     */
    public void annotateOffenses(@NotNull PsiFile file, @NotNull AnnotationHolder annotationHolder, @NotNull RubyGemExecutionContext context, @NotNull Function<String, HighlightSeverity> getHighlight) {
      if (offenses == null || offenses.isEmpty()) {
        return;
      }

      Map<String, RubocopAutocorrectFix> quickFixesHolder = FactoryMap.create(fixName -> new RubocopAutocorrectFix(context, fixName));
      for (Offense offense : offenses) {
        offense.annotateOffense(file, annotationHolder, quickFixesHolder, getHighlight);
      }
    }
  }

  static class Offense {
    /**
     * Offenses from these cops get their annotation range replaced in adjustRangeInDocument.
     */
    private static final Set<String> COPS_WITH_LONG_OFFENSES =
      ContainerUtil.set("Metrics/MethodLength", "Metrics/ModuleLength", "Metrics/ClassLength", "Metrics/BlockLength", "Metrics/AbcSize",
                        "Metrics/CyclomaticComplexity", "Metrics/PerceivedComplexity");

    @Nullable
    public String severity;
    @Nullable
    public String message;
    @Nullable
    public String cop_name;
    @Nullable
    public Boolean corrected;
    @Nullable
    public Location location;

    @Override
    public String toString() {
      return "Offense{" +
             "severity='" + severity + '\'' +
             ", message='" + message + '\'' +
             ", cop_name='" + cop_name + '\'' +
             ", corrected=" + corrected +
             ", location=" + location +
             '}';
    }

    @Nullable
    public String getDepartmentName() {
      // Splits at the first '/': "Metrics/AbcSize" gives "Metrics". A null name, or one with no
      // slash, gives null.
      final int separator = cop_name == null ? -1 : cop_name.indexOf('/');
      if (separator == -1) return null;

      return cop_name.substring(0, separator);
    }

    @Nullable
    public String getCopName() {
      // Takes everything after the first '/', so "Metrics/AbcSize" gives "AbcSize" and "A/B/C"
      // gives "B/C"; no slash gives null.
      final int separator = cop_name == null ? -1 : cop_name.indexOf('/');
      if (separator == -1) return null;

      return cop_name.substring(separator + 1);
    }

    @Nullable
    public String getCopFullName() {
      return cop_name;
    }

    private void annotateOffense(@NotNull PsiFile file, @NotNull AnnotationHolder annotationHolder, @NotNull Map<String, RubocopAutocorrectFix> fixesHolder, @NotNull Function<String, HighlightSeverity> getHighlight) {
      // Skips offenses with no location or message, disposed projects, files without a document,
      // and ranges that are null or empty.
      if (location == null || StringUtil.isEmpty(message)) {
        return;
      }
      final Project project = file.getProject();
      if (project.isDisposed()) {
        return;
      }
      final PsiDocumentManager manager = PsiDocumentManager.getInstance(project);
      final Document document = manager.getDocument(file);
      if (document == null) {
        return;
      }

      final TextRange range = location.getRangeInDocument(document);
      if (range == null || range.isEmpty()) return;

      // Severity text is mapped through the caller's function. A leading "cop_name: " prefix is
      // trimmed, so message "Style/X: bad" with cop "Style/X" becomes "RuboCop: bad [Style/X]".
      final Annotation annotation = annotationHolder.createAnnotation(
              getHighlight.apply(severity),
              adjustRangeInDocument(file, range),
              "RuboCop: " + StringUtil.trimStart(message, cop_name + ": ") + " [" + cop_name + "]");
      getQuickFixes(fixesHolder).forEach(annotation::registerFix);
    }

    @NotNull
    private List<RubocopAutocorrectFix> getQuickFixes(@NotNull Map<String, RubocopAutocorrectFix> fixesHolder) {
      final String copFullName = getCopFullName();
      // Only cops listed in CORRECTABLE_OFFENSES get fixes. The three fixes are keyed, in order,
      // by the department, the full cop name and the empty name.
      if (!RubocopOffenses.CORRECTABLE_OFFENSES.contains(copFullName)) return Collections.emptyList();
      return Arrays.asList(
        fixesHolder.get(getDepartmentName()),
        fixesHolder.get(copFullName),
        fixesHolder.get("")
      );
    }

    /**
     * For the listed cops, the range shrinks to the Ruby element at the start offset. If an
     * enclosing named element begins exactly there, the range is its name element when it is an
     * RContainerBase that has one, and otherwise that same leaf range.
     */
    private TextRange adjustRangeInDocument(@NotNull PsiFile file, @NotNull TextRange range) {
      if (!COPS_WITH_LONG_OFFENSES.contains(cop_name)) {
        return range;
      }
      final int startOffset = range.getStartOffset();
      final PsiElement psiElement = file.getViewProvider().findElementAt(startOffset, RubyLanguage.INSTANCE);
      if (psiElement == null) {
        return range;
      }
      final PsiElement declaration = PsiTreeUtil.getParentOfType(psiElement, PsiNamedElement.class);
      if (declaration != null && declaration.getTextRange().getStartOffset() == startOffset) {
        PsiElement nameElem = null;
        if (declaration instanceof RContainerBase) {
          nameElem = ((RContainerBase)declaration).getNameElement();
        }
        return nameElem == null ? psiElement.getTextRange() : nameElem.getTextRange();
      }
      else {
        return psiElement.getTextRange();
      }
    }
  }

  static class Location {
    public int line;
    public int column;
    public int length;

    @Nullable
    public TextRange getRangeInDocument(@NotNull Document document) {
      if (line == 0 || document.getLineCount() < line || length == 0 || column == 0) {
        return null;
      }
      final int lineStart = document.getLineStartOffset(line - 1);
      return TextRange.from(lineStart + column - 1, length);
    }

    @Override
    public String toString() {
      return "Location{" +
             "line=" + line +
             ", column=" + column +
             ", length=" + length +
             '}';
    }
  }

}
