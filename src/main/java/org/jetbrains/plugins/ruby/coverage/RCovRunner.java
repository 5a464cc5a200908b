package org.jetbrains.plugins.ruby.coverage;

import com.intellij.coverage.CoverageRunner;

/**
 * The coverage runner of Ruby run configurations: rcov on Ruby 1.8, SimpleCov elsewhere. Its data
 * file is read by the format's {@link RubyCoverageDeserializationProvider}.
 */
public class RCovRunner extends CoverageRunner {
  public static final String ID = "rcov";
  public static final String DATA_FILE_EXTENSION = "rcov";

  @Override
  public String getPresentableName() {
    return "Ruby";
  }

  @Override
  public String getId() {
    return ID;
  }

  @Override
  public String getDataFileExtension() {
    return DATA_FILE_EXTENSION;
  }
}
