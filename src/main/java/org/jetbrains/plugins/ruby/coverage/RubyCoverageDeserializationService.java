/*
 * Picks the reader for a coverage data file. It reads the file's first line once, then offers that
 * line and the path to each known provider in a fixed order, and the first provider that accepts
 * wins. A single shared instance holds the unmodifiable list of providers.
 */
package org.jetbrains.plugins.ruby.coverage;

import com.intellij.openapi.diagnostic.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the reader of a coverage data file from the file itself: SimpleCov's JSON or YAML, or
 * RCov's data with its YAML companion.
 */
public final class RubyCoverageDeserializationService {
  private static final Logger LOG = Logger.getInstance(RubyCoverageDeserializationService.class);
  private static final RubyCoverageDeserializationService ourInstance = new RubyCoverageDeserializationService();

  /**
   * Order matters: SimpleCov JSON is asked first, then SimpleCov YAML, then RCov. A file that two
   * formats accept goes to the earlier one.
   */
  private final List<RubyCoverageDeserializationProvider> myProviders = Collections.unmodifiableList(Arrays.asList(
    new SimpleCovJSONDeserializationProvider(), new SimpleCovYAMLDeserializationProvider(), new RCovDeserializationProvider()));

  @NotNull
  public static RubyCoverageDeserializationService getInstance() {
    return ourInstance;
  }

  @NotNull
  public List<RubyCoverageDeserializationProvider> getProviders() {
    return myProviders;
  }

  /** The first reader that accepts the file; null when none does or the path is missing. */
  @Nullable
  public RubyCoverageDeserializationProvider determineCoverageDataProvider(@Nullable final String dataFilePath) {
    if (dataFilePath == null) return null;
    final String firstLine = readFirstLine(dataFilePath);
    for (RubyCoverageDeserializationProvider provider : myProviders) {
      if (provider.acceptsFormat(dataFilePath, firstLine)) return provider;
    }
    return null;
  }

  @NotNull
  private static String readFirstLine(@NotNull final String path) {
    final File file = new File(path);
    // A missing path, or a directory, gives an empty line instead of failing, so the providers
    // still get asked with the path.
    if (!file.isFile()) return "";
    try (BufferedReader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
      final String line = reader.readLine();
      // The line is trimmed so surrounding whitespace does not affect matching. An empty file
      // gives null from readLine, which becomes "".
      return line == null ? "" : line.trim();
    }
    catch (IOException e) {
      // A read failure is logged at info level and treated like an empty first line; it is not
      // thrown.
      LOG.info(e);
      return "";
    }
  }
}
