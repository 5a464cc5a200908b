/*
 * Static helpers that validate and copy Cucumber run configuration settings. Each check reports a
 * problem by calling throwExecutionOrRuntimeException with the caller's isExecution flag. The
 * script path may hold several newline-separated entries, each with an optional ":line" suffix
 * that getFilePathFromPathWithLineNumber strips before the file is looked up.
 */
package org.jetbrains.plugins.ruby.cucumber.run;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;

import java.io.File;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import static org.jetbrains.plugins.ruby.RBundle.message;
import static org.jetbrains.plugins.ruby.ruby.run.configuration.RunConfigurationUtil.throwExecutionOrRuntimeException;

public class BaseCucumberRunConfigurationUtil {

  public static void inspectFeatureFileOrFolderPath(@NotNull final BaseCucumberRunConfiguration conf, boolean isExecution) throws Exception {
    // Test types other than the two listed here are passed without any path check.
    switch (conf.getTestType()) {
      case ALL_IN_FOLDER:
        inspectFeaturesFolder(conf, isExecution);
        break;
      case TEST_SCRIPT:
        inspectFeatureFile(conf, isExecution);
        break;
    }
  }

  public static void inspectTagsFilter(final BaseCucumberRunConfiguration conf, boolean isExecution) throws Exception {
    final String filters = conf.getTagsFilters();
    if (!StringUtil.isEmpty(filters)) {
      // Any space inside a non-empty tags filter is reported; an empty filter is accepted.
      if (filters.contains(" ")) {
        throwExecutionOrRuntimeException(message("cucumber.run.configuration.tags.filter.with.spaces"), isExecution);
      }
    }
  }

  private static void inspectFeaturesFolder(@NotNull BaseCucumberRunConfiguration conf, boolean isExecution) throws Exception {
    // The path is trimmed before the checks, which run in order: empty, then existence, then
    // directory.
    final String folderPath = conf.getTestsFolderPath().trim();
    final File folder = new File(folderPath);
    if (StringUtil.isEmpty(folderPath)) {
      throwExecutionOrRuntimeException(message("cucumber.run.configuration.test.folder.not.specified"), isExecution);
    }
    if (!folder.exists()) {
      throwExecutionOrRuntimeException(message("cucumber.run.configuration.test.folder.not.exists"), isExecution);
    }
    if (!folder.isDirectory()) {
      throwExecutionOrRuntimeException(message("cucumber.run.configuration.test.folder.not.dir"), isExecution);
    }
  }

  private static void inspectFeatureFile(@NotNull final BaseCucumberRunConfiguration conf, boolean isExecution) throws Exception {
    final String pathWithLineNumber = conf.getTestScriptPath().trim();

    if (StringUtil.isEmpty(pathWithLineNumber)) {
      throwExecutionOrRuntimeException(message("cucumber.run.configuration.test.script.not.specified"), isExecution);
    }
    // Each newline-separated entry, such as those the rerun action writes, must name an existing
    // local file that is not a directory.
    final List<String> pathsWithLineNumber = StringUtil.split(pathWithLineNumber, "\n");
    for (String pathLine : pathsWithLineNumber) {
      final String path = getFilePathFromPathWithLineNumber(pathLine);
      VirtualFile script = LocalFileSystem.getInstance().findFileByPath(path);

      if (script == null || !script.exists()) {
        throwExecutionOrRuntimeException(message("cucumber.run.configuration.test.script.not.exists", path), isExecution);
      }
      if (script.isDirectory()) {
        throwExecutionOrRuntimeException(message("cucumber.run.configuration.test.script.is.dir", path), isExecution);
      }
    }
  }

  /**
   * Copies the Cucumber settings field by field; any field not listed here is not carried over.
   */
  public static void copyParams(CucumberRunConfigurationParams fromParams, CucumberRunConfigurationParams toParams) {
    toParams.setTestType(fromParams.getTestType());
    toParams.setTestsFolderPath(fromParams.getTestsFolderPath());
    toParams.setTestScriptPath(fromParams.getTestScriptPath());
    toParams.setTestFileMask(fromParams.getTestFileMask());
    toParams.setFeatureElementNameFilter(fromParams.getFeatureElementNameFilter());
    toParams.setTagsFilter(fromParams.getTagsFilters());
    toParams.setRunnerOptions(fromParams.getRunnerOptions());
    toParams.setRunnerGemVersion(fromParams.getRunnerGemVersion());
    toParams.setBacktraceEnabled(fromParams.isBacktraceEnabled());
    toParams.setVerboseEnabled(fromParams.isVerboseEnabled());
    toParams.setPreloadServer(fromParams.getPreloadServer());
    toParams.setShouldUseCustomCucumberRunner(fromParams.shouldUseCustomCucumberRunner());
    toParams.setCustomCucumberRunnerPath(fromParams.getCustomCucumberRunnerPath());
  }

  /**
   * Template defaults: verbose output, the runner options "--color -r features", the default
   * search mask and the built-in Cucumber runner.
   */
  public static void initConfigurationTempateDefaultSettings(final BaseCucumberRunConfiguration conf) {
    conf.setTestFileMask(CucumberRunConfiguration.DEFAULT_TESTS_SEARCH_MASK);
    conf.setVerboseEnabled(true);
    conf.setRunnerOptions("--color -r features");
    conf.setShouldUseCustomCucumberRunner(false);
  }

  @NotNull
  public static String getFilePathFromPathWithLineNumber(@NotNull final String pathWithLineNumber) {
    // Scans back from the end over trailing digits. "a/b.feature:12" stops at the colon at index
    // 11 and gives "a/b.feature". "a/b.feature" stops at 'e', which is no colon, so it is returned
    // unchanged. ":12", with its colon at index 0, and "12" also come back unchanged. "x:", with
    // no digits, loses its colon.
    int colonPos = pathWithLineNumber.length() - 1;
    while (colonPos >= 0 && Character.isDigit(pathWithLineNumber.charAt(colonPos))) {
      colonPos--;
    }

    if (colonPos <= 0 || pathWithLineNumber.charAt(colonPos) != ':') {
      // no line number -> ok
      return pathWithLineNumber;
    }

    return pathWithLineNumber.substring(0, colonPos);
  }
}
