/*
 * Splits regex and escaped string text into words. A pattern finds word-like runs within the
 * range; a run that begins right after a lone backslash loses its first character, the escape
 * letter. Each remaining run is split further by the standard word splitter. getInstance returns
 * one shared, lazily created instance.
 */
package org.jetbrains.plugins.ruby.spellchecker;

import com.intellij.openapi.util.NotNullLazyValue;
import com.intellij.openapi.util.TextRange;
import com.intellij.spellchecker.inspections.BaseSplitter;
import com.intellij.spellchecker.inspections.TextSplitter;
import com.intellij.spellchecker.inspections.WordSplitter;
import com.intellij.util.Consumer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public class StringWithEscapingSplitter extends TextSplitter {
  private static final NotNullLazyValue<StringWithEscapingSplitter> ourInstance = new NotNullLazyValue<StringWithEscapingSplitter>() {
    @Override
    protected @NotNull StringWithEscapingSplitter compute() {
      return new StringWithEscapingSplitter();
    }
  };

  /**
   * A word may have a leading "&", "#" or "0x" plus digits, one apostrophe and underscore-joined
   * letter runs, e.g. "&amp", "don't", "foo_bar".
   */
  private static final Pattern EXTENDED_WORD_AND_SPECIAL = Pattern.compile("([&#]|0x[0-9]*)?\\p{L}+'?\\p{L}(_*\\p{L})*");

  @Override
  protected void doSplit(@NotNull final String text, @NotNull final TextRange range, final Consumer<TextRange> consumer) {
    final WordSplitter ws = WordSplitter.getInstance();
    final String textInRange = range.substring(text);
    final Matcher matcher = EXTENDED_WORD_AND_SPECIAL.matcher(textInRange);

    // Matcher offsets are relative to textInRange; subRange shifts them back by the range's start.
    while (matcher.find()) {
      int start = matcher.start();
      // skip the character right after a single (not escaped) backslash
      if (start > 0 && textInRange.charAt(start - 1) == '\\' && (start == 1 || textInRange.charAt(start - 2) != '\\')) {
        start += 1;
      }
      TextRange found = BaseSplitter.subRange(range, start, matcher.end());
      ws.split(text, found, consumer);
    }
  }

  public static StringWithEscapingSplitter getInstance(){
    return ourInstance.getValue();
  }
}
