package org.jetbrains.plugins.ruby.ruby.run.filters;

import org.jetbrains.annotations.NotNull;

/**
 * Helpers of the console filters that find file links in output lines.
 */
public final class FileLinksFilterUtil {
  /** Longer lines are matched only at their start, so that a huge line does not stall the console. */
  public static final int MAX_LINE_LENGTH_TO_MATCH = 1024;

  private FileLinksFilterUtil() {
  }

  @NotNull
  public static String cutLineIfLong(@NotNull final String line) {
    // A line of exactly 1024 characters is kept whole; a 3000-character line keeps only its first
    // 1024, and links past that are not found.
    return line.length() > MAX_LINE_LENGTH_TO_MATCH ? line.substring(0, MAX_LINE_LENGTH_TO_MATCH) : line;
  }
}
