package org.jetbrains.plugins.ruby.coverage;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.util.ArrayUtilRt;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RubyUtil;
import org.yaml.snakeyaml.error.YAMLException;

/**
 * Static helpers that decide which lines of a Ruby file are code and that load YAML coverage
 * reports.
 */
public class RubyCoverageUtil {
  private static final Logger LOG = Logger.getInstance(RubyCoverageUtil.class);
  /**
   * The block comment and __END__ markers only count at the very start of a line, as the anchors
   * require.
   */
  private static final Pattern BLOCK_COMMENT_BEGIN = Pattern.compile("^=begin\\b");
  private static final Pattern BLOCK_COMMENT_END = Pattern.compile("^=end\\b");
  private static final Pattern FILE_END_DIRECTIVE = Pattern.compile("^__END__\\b");
  /**
   * Matches blank lines and lines whose first non-space character starts a comment.
   */
  private static final Pattern LINE_COMMENT_OR_WS = Pattern.compile("^\\s*(#|$)");

  private RubyCoverageUtil() {
  }

  /**
   * Determines which lines are source code. And returns boolean mapping ( like boolean array [i] = true if i-line is src code otherwise false.
   *
   * @param lines file source code lines
   * @param coverage Optional - Coverage rates for file source code lines
   * @return boolean mapping ( like boolean array [i] = true if i-line is src code otherwise false.
   *
   * <p/>
   * Example:
   * <pre>
   *
   * 'LineNumber: Code'
   *
   * 0  sss
   * 1  =begin
   * 2  ccc
   * 3  =end as comment
   * 4  cccccc
   * 5  =end as directive
   * 6  xx
   * 7  __END__
   * 8  =begin
   * 9  xx
   * 10 =end as comment
   * 11 ddddd
   *
   * - lines between =begin/=end are comments.
   * - line with word =end starting in the first character outside of a comment block is treated as code.
   * - __END__ line designated end of actual code. From this line until end of file all lines are not code.
   * </pre>
   */
  public static boolean[] determineSrcCodeLines(final String[] lines, @Nullable final List<RCovCoverageType> coverage) {
    // The scan starts in code, so a file with no markers gives one entry per line, with blank and
    // comment lines false.
    SrcLineState state = SrcLineState.CODE;
    final boolean[] srcLinesMapping = new boolean[lines.length];

    for (int i = 0, linesNumber = lines.length; i < linesNumber; i++) {
      // Every line starts out as not code; only the branches below set true.
      srcLinesMapping[i] = false;

      // FILE_END_DATA is never left, so every line after __END__ stays false even if coverage
      // reports it.
      if (state == SrcLineState.FILE_END_DATA) {
        // end of actual source code has been detected
        continue;
      }
      //
      // If line has coverage data with type marked as source code with high likelihood, then
      //   we will believe to reported coverage
      //
      if (isMostLikelySrcCode(i, coverage)) {
        srcLinesMapping[i] = true;
        continue;
      }

      //
      // Otherwise, perform own evaluation using our state machine
      //
      final String line = lines[i];

      // Skip empty/comment lines
      if (LINE_COMMENT_OR_WS.matcher(line).find()) {
        // Blank and comment lines never change the state, so they cannot open or close a block.
        continue;
      }

      switch (state) {
        case CODE:
          if (BLOCK_COMMENT_BEGIN.matcher(line).find()) {
            state = SrcLineState.COMMENT;
          } else if (FILE_END_DIRECTIVE.matcher(line).find()) {
            // end of actual source code has been detected
            state = SrcLineState.FILE_END_DATA;
          } else {
            // source code
            srcLinesMapping[i] = true;
          }
          break;
        case COMMENT:
          // some comment block section
          if (BLOCK_COMMENT_END.matcher(line).find()) {
            // The closing =end line itself is not code, and the line after it is parsed as code
            // again.
            state = SrcLineState.CODE;
          }
          break;
      }

    }
    return srcLinesMapping;
  }

  private static boolean isMostLikelySrcCode(final int line, final List<RCovCoverageType> coverage) {
    // A coverage list shorter than the file, or a null list, leaves the remaining lines to the
    // state machine.
    return coverage != null && line < coverage.size() && coverage.get(line) == RCovCoverageType.COVERED;
  }

  /**
   * Determines which lines are source code. And returns boolean mapping ( like boolean array [i] = true if i-line is src code otherwise false.
   *
   * @param file ruby src code file
   * @return boolean mapping ( like boolean array [i] = true if i-line is src code otherwise false.
   * @see #determineSrcCodeLines(String [], List)
   */
  @Nullable
  public static boolean[] determineSrcCodeLines(@NotNull final File file) {
    String text;
    try {
      text = FileUtil.loadFile(file);
    } catch (IOException e) {
      text = null;
      LOG.warn("Unable to read content of : " + file.getPath());
    }

    // A file that cannot be read gives null rather than an empty mapping, so callers can tell it
    // apart from an empty file.
    if (text == null) {
      // can't read file
      return null;
    }
    // Splitting on "\n" alone leaves a trailing "\r" on CRLF lines; the patterns still match,
    // because "\b" and "\s" handle it.
    final List<String> lines = StringUtil.split(text, "\n", false);
    return determineSrcCodeLines(ArrayUtilRt.toStringArray(lines), null);
  }

  /**
   * True only when the raw data does not mark the line as code and its coverage is INFERRED or
   * NOT_COVERED.
   */
  public static boolean isMostLikelyNonSrcCode(final int line, final RCovRawFileData rawFileData) {
    final RCovCoverageType lineCoverage = rawFileData.getCoverage(line);
    return !rawFileData.isSourceCode(line) &&
           (lineCoverage == RCovCoverageType.INFERRED || lineCoverage == RCovCoverageType.NOT_COVERED);
  }

  private static enum SrcLineState {
    // code line. For instance the first line, or a line after a comment block end
    CODE,
    // comment line. For instance between line with comment start sign and line with comment end sign.
    COMMENT,
    // end of actual source code has been detected
    FILE_END_DATA
  }

  /**
   * Returns null when the file is missing or cannot be parsed; parse failures are logged through
   * the given logger.
   */
  public static Map loadYaml(final String serializedDataPath, final Logger log) {
    final File file = new File(serializedDataPath);
    if (!file.exists()) {
      return null;
    }
    Map yamlContent = null;
    try {
      final InputStream in = new FileInputStream(file);
      try {
        yamlContent = RubyUtil.loadYaml(in);
      } finally {
        in.close();
      }
    } catch (YAMLException e) {
      log.error("Cannot parse yaml report: " + serializedDataPath, e);
      yamlContent = null;
    } catch (Exception e) {
      log.error("Cannot parse yaml report: non-yaml error " + serializedDataPath, e);
      yamlContent = null;
    }
    return yamlContent;
  }
}
