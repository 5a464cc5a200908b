/*
 * Decides whether a sample string matches a Ruby regexp in full, using the Joni engine on UTF-8
 * bytes. The i and m flags are read from the host literal's closing token and turned into Joni
 * options. Any runtime exception from compiling or matching is reported as a bad regexp.
 */
package org.jetbrains.plugins.ruby.ruby.regexp;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.nio.charset.StandardCharsets;

import org.intellij.lang.regexp.RegExpMatchResult;
import org.intellij.lang.regexp.RegExpMatcherProvider;
import org.jcodings.specific.UTF8Encoding;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.joni.Matcher;
import org.joni.Regex;

public class RubyRegExpMatcherProvider implements RegExpMatcherProvider {
  @Override
  @NotNull
  public RegExpMatchResult matches(String regExp, PsiFile regExpFile, PsiElement elementInHost, String sampleText, long timeoutMillis) {

    // Modifiers are not part of the pattern; take them from the end of the host literal
    String modifiers = getModifiers(elementInHost);
    // Only i and m are mapped; any other flag letters are ignored.
    int option = 0;
    if (modifiers != null) {
      if (modifiers.contains("i"))
        option |= org.joni.Option.IGNORECASE;
      if (modifiers.contains("m"))
        option |= org.joni.Option.MULTILINE;
    }

    try {
      UTF8Encoding encoding = UTF8Encoding.INSTANCE;
      byte[] patternBytes = regExp.getBytes(StandardCharsets.UTF_8);
      byte[] sampleTextBytes = sampleText.getBytes(StandardCharsets.UTF_8);
      Regex pattern = new Regex(patternBytes, 0, patternBytes.length, option, encoding);
      Matcher regexMatcher = pattern.matcher(sampleTextBytes);
      // The match is anchored at byte offset 0, and a negative result means it failed.
      int result = regexMatcher.match(0, sampleTextBytes.length, 0);
      // The match must also end at the last byte, so a partial match is NO_MATCH: pattern "ab"
      // against "abc" ends at 2 of 3.
      boolean matches = result >= 0 && regexMatcher.getBegin() == 0 && regexMatcher.getEnd() == sampleTextBytes.length;
      return matches ? RegExpMatchResult.MATCHES : RegExpMatchResult.NO_MATCH;
    } catch (RuntimeException e) {
      return RegExpMatchResult.BAD_REGEXP;
    }
  }

  @Nullable
  private static String getModifiers(PsiElement regexpElement) {
    // The last child is taken as the closing token, for example "/im".
    PsiElement regexpEnd = regexpElement.getLastChild();
    String text = regexpEnd.getText();
    // A slash must be followed by at least one word character, so a bare "/" yields null.
    if (text.matches("^/(\\w)+")) {
      return text.substring(1); // trim leading slash
    }
    return null;
  }
}
