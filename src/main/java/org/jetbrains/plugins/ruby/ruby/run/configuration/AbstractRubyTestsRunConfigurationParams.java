package org.jetbrains.plugins.ruby.ruby.run.configuration;

import org.jetbrains.annotations.NotNull;

/**
 * What a test run configuration, or its editor, sets: one test script, the tests of a folder whose
 * names match a mask, or one test method.
 */
public interface AbstractRubyTestsRunConfigurationParams {
  /**
   * Saved by constant name, so renaming a constant makes old configurations load as TEST_SCRIPT.
   */
  enum TestType {
    TEST_SCRIPT,
    ALL_IN_FOLDER,
    TEST_METHOD
  }

  String getTestsFolderPath();

  void setTestsFolderPath(String path);

  String getTestScriptPath();

  void setTestScriptPath(String path);

  String getTestFileMask();

  void setTestFileMask(String mask);

  @NotNull
  TestType getTestType();

  void setTestType(@NotNull TestType testType);
}
