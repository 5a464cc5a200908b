/*
 * Adds the choice of tests to the common Ruby settings. The test type selects a single script, a
 * folder filtered by a file mask, or a single method, and the paths and mask are stored for these
 * types. Paths are converted to '/' form when set, the strings are kept non-null, and all values
 * are saved as options after the base class's options. A runner gem version requirement and a log
 * id are kept alongside.
 */
package org.jetbrains.plugins.ruby.ruby.run.configuration;

import com.intellij.execution.configurations.ConfigurationFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.InvalidDataException;

import org.jdom.Element;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the test run configurations: which tests run (a script, a folder with a mask, or a
 * method), saved with the common settings.
 */
public abstract class AbstractTestRunConfiguration<T extends AbstractTestRunConfiguration<T>>
  extends AbstractRubyRunConfiguration<T> implements AbstractRubyTestsRunConfigurationParams {
  @NonNls private static final String TESTS_FOLDER_PATH = "TESTS_FOLDER_PATH";
  @NonNls private static final String TEST_SCRIPT_PATH = "TEST_SCRIPT_PATH";
  @NonNls private static final String TEST_FILE_MASK = "TEST_FILE_MASK";
  @NonNls private static final String TEST_TEST_TYPE = "TEST_TEST_TYPE";
  @NonNls private static final String RUNNER_GEM_VERSION = "RUNNER_GEM_VERSION";

  private String myTestsFolderPath = "";
  private String myTestScriptPath = "";
  private String myTestFileMask = "";
  /**
   * Default type, and the fallback readExternal uses when the saved name is missing or unknown.
   */
  @NotNull private TestType myTestType = TestType.TEST_SCRIPT;
  @Nullable private String myRunnerGemVersion;
  @Nullable private String myLogId;

  protected AbstractTestRunConfiguration(@NotNull final Project project, @NotNull final ConfigurationFactory factory) {
    super(project, factory);
  }

  @Override
  public String getTestsFolderPath() {
    return myTestsFolderPath;
  }

  @Override
  public void setTestsFolderPath(final String path) {
    myTestsFolderPath = path == null ? "" : asSysIndependentPath(path);
  }

  @Override
  public String getTestScriptPath() {
    return myTestScriptPath;
  }

  @Override
  public void setTestScriptPath(final String path) {
    myTestScriptPath = path == null ? "" : asSysIndependentPath(path);
  }

  @Override
  public String getTestFileMask() {
    return myTestFileMask;
  }

  @Override
  public void setTestFileMask(final String mask) {
    myTestFileMask = mask == null ? "" : mask;
  }

  @Override
  @NotNull
  public TestType getTestType() {
    return myTestType;
  }

  @Override
  public void setTestType(@NotNull final TestType testType) {
    myTestType = testType;
  }

  /** The version requirement of the gem that runs the tests; null for any. */
  @Nullable
  public String getRunnerGemVersion() {
    return myRunnerGemVersion;
  }

  public void setRunnerGemVersion(@Nullable final String versionRequirement) {
    myRunnerGemVersion = versionRequirement;
  }

  @Override
  public void readExternal(@NotNull final Element element) throws InvalidDataException {
    super.readExternal(element);
    myTestsFolderPath = readOption(element, TESTS_FOLDER_PATH, "");
    myTestScriptPath = readOption(element, TEST_SCRIPT_PATH, "");
    myTestFileMask = readOption(element, TEST_FILE_MASK, "");
    final String gemVersion = readOption(element, RUNNER_GEM_VERSION, "");
    // An empty option means no requirement; this matches writeOption, which stores null as empty.
    myRunnerGemVersion = gemVersion.isEmpty() ? null : gemVersion;
    try {
      // valueOf needs the exact constant name, such as "ALL_IN_FOLDER"; any other text throws, and
      // the catch below falls back to TEST_SCRIPT.
      myTestType = TestType.valueOf(readOption(element, TEST_TEST_TYPE, TestType.TEST_SCRIPT.name()));
    }
    catch (IllegalArgumentException e) {
      myTestType = TestType.TEST_SCRIPT;
    }
  }

  @Override
  public void writeExternal(@NotNull final Element element) {
    super.writeExternal(element);
    writeOption(element, TESTS_FOLDER_PATH, myTestsFolderPath);
    writeOption(element, TEST_SCRIPT_PATH, myTestScriptPath);
    writeOption(element, TEST_FILE_MASK, myTestFileMask);
    // A null requirement is written as empty and read back as null.
    writeOption(element, RUNNER_GEM_VERSION, myRunnerGemVersion);
    writeOption(element, TEST_TEST_TYPE, myTestType.name());
  }

  /**
   * Names the log this configuration's run writes (shown in its logs tab under getLogTitle, read
   * from getDefaultLogFileName).
   */
  protected void registerLog(@NonNls @NotNull final String logId) {
    // Only recorded in memory; writeExternal does not save the log id with the other options.
    myLogId = logId;
  }

  protected String getLogTitle() {
    // Defaults to the configuration's name; subclasses may override it.
    return getName();
  }

  @NotNull
  protected String getDefaultLogFileName() {
    return "test.log";
  }
}
