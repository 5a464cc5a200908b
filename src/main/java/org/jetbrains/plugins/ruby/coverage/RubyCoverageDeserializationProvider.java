package org.jetbrains.plugins.ruby.coverage;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Reads one format of coverage data written by a Ruby coverage tool.
 */
public interface RubyCoverageDeserializationProvider {
  /**
   * The name of the format this reader handles.
   */
  String getFormatName();

  /** The gem that turns this format into an HTML report. */
  String getReportGeneratorGemName();

  /** Whether the data file, whose first line is given, is in this format. */
  boolean acceptsFormat(@NotNull String dataFilePath, @NotNull String firstLine);

  /**
   * One entry per source file found in the data at the path.
   */
  List<RCovRawFileData> deserialize(@NotNull String serializedDataPath);
}
