// Stand-in for the spell checker's com.intellij.spellchecker.inspections.TextSplitter.
package com.intellij.spellchecker.inspections;

import com.intellij.openapi.util.TextRange;
import com.intellij.util.Consumer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Splits plain text into words. */
public class TextSplitter extends BaseSplitter {
  private static final TextSplitter INSTANCE = new TextSplitter();
  private static final Pattern WORD = Pattern.compile("\\p{L}+('\\p{L}+)?");

  public static TextSplitter getInstance() {
    return INSTANCE;
  }

  @Override
  public void split(String text, TextRange range, Consumer<TextRange> consumer) {
    if (text == null || range == null) return;
    doSplit(text, range, consumer);
  }

  protected void doSplit(String text, TextRange range, Consumer<TextRange> consumer) {
    String inRange = range.substring(text);
    Matcher matcher = WORD.matcher(inRange);
    while (matcher.find()) {
      IdentifierSplitter.getInstance().split(text, subRange(range, matcher.start(), matcher.end()), consumer);
    }
  }
}
