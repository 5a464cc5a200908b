package org.jetbrains.plugins.ruby;

import com.intellij.psi.PsiElement;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.jcodings.specific.UTF8Encoding;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RRegexpLiteral;
import org.jetbrains.plugins.ruby.ruby.sdk.LanguageLevel;
import org.joni.Matcher;
import org.joni.Option;
import org.joni.Region;
import org.joni.Regex;
import org.joni.Syntax;
import org.joni.exception.JOniException;

/**
 * Ruby regular expressions on the IDE side: compiles patterns with the Ruby syntax of joni and
 * runs them over Java strings (as UTF-8 bytes), the way String#=~ and String#gsub! do.
 */
public final class JoniUtil {
  private JoniUtil() {
  }

  @NotNull
  public static Regex regex(@NotNull String pattern) {
    return regex(pattern, Option.NONE);
  }

  /**
   * @param options joni options, e.g. {@link Option#IGNORECASE} for Ruby's /i
   */
  @NotNull
  public static Regex regex(@NotNull String pattern, int options) {
    final byte[] bytes = pattern.getBytes(StandardCharsets.UTF_8);
    return new Regex(bytes, 0, bytes.length, options, UTF8Encoding.INSTANCE, Syntax.RUBY);
  }

  /**
   * The regex that a literal such as /(ox)en$/i stands for: its body, with the options written
   * after the closing delimiter. Null when the body is no valid regex.
   */
  @Nullable
  public static Regex regex(@NotNull RRegexpLiteral literal) {
    int options = Option.NONE;
    final PsiElement ending = literal.getStringEnding();
    if (ending != null) {
      for (char c : ending.getText().toCharArray()) {
        if (c == 'i') options |= Option.IGNORECASE;
        else if (c == 'x') options |= Option.EXTEND;
        else if (c == 'm') options |= Option.MULTILINE;
      }
    }
    try {
      return regex(literal.getContent(), options);
    }
    catch (JOniException e) {
      return null;
    }
  }

  /**
   * True when the regex matches somewhere in the text.
   */
  public static boolean search(@NotNull Regex regex, @NotNull String text) {
    final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    return regex.matcher(bytes).search(0, bytes.length, Option.NONE) >= 0;
  }

  /**
   * Replaces every match of the regex in the text, as String#gsub! does: null when nothing
   * matches. The replacement may refer to the match with \0 or \&amp;, to groups with \1..\9, to
   * the text before and after the match with \` and \', and, from Ruby 1.9 on, to named groups
   * with \k&lt;name&gt;; \\ stands for one backslash.
   */
  @Nullable
  public static String gsubBang(@NotNull String text, @Nullable Regex regex, @NotNull String replacement,
                                @Nullable LanguageLevel languageLevel) {
    if (regex == null) return null;
    final boolean namedGroups = languageLevel == null || !languageLevel.isLessThan(LanguageLevel.RUBY19);
    final byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    final Matcher matcher = regex.matcher(bytes);
    final ByteArrayOutputStream out = new ByteArrayOutputStream();
    boolean found = false;
    int copied = 0;
    int start = 0;
    while (start <= bytes.length && matcher.search(start, bytes.length, Option.NONE) >= 0) {
      found = true;
      final int begin = matcher.getBegin();
      final int end = matcher.getEnd();
      out.write(bytes, copied, begin - copied);
      appendReplacement(out, replacement, bytes, matcher, regex, namedGroups);
      copied = end;
      if (end > begin) {
        start = end;
      }
      else {
        // An empty match: the next character is kept and the search goes on after it.
        if (end >= bytes.length) break;
        final int length = Math.max(1, UTF8Encoding.INSTANCE.length(bytes, end, bytes.length));
        out.write(bytes, end, length);
        copied = end + length;
        start = copied;
      }
    }
    if (!found) return null;
    out.write(bytes, copied, bytes.length - copied);
    return new String(out.toByteArray(), StandardCharsets.UTF_8);
  }

  private static void appendReplacement(@NotNull ByteArrayOutputStream out, @NotNull String replacement, byte[] text,
                                        @NotNull Matcher matcher, @NotNull Regex regex, boolean namedGroups) {
    final StringBuilder plain = new StringBuilder();
    final int length = replacement.length();
    for (int i = 0; i < length; i++) {
      final char c = replacement.charAt(i);
      if (c != '\\' || i + 1 == length) {
        plain.append(c);
        continue;
      }
      final char next = replacement.charAt(i + 1);
      int group = -1;
      if (Character.isDigit(next)) {
        group = next - '0';
      }
      else if (next == '&') {
        group = 0;
      }
      else if (next == '`') {
        flush(out, plain);
        out.write(text, 0, matcher.getBegin());
        i++;
        continue;
      }
      else if (next == '\'') {
        flush(out, plain);
        out.write(text, matcher.getEnd(), text.length - matcher.getEnd());
        i++;
        continue;
      }
      else if (next == '\\') {
        plain.append('\\');
        i++;
        continue;
      }
      else if (next == 'k' && namedGroups && i + 2 < length && replacement.charAt(i + 2) == '<') {
        final int close = replacement.indexOf('>', i + 3);
        if (close > 0) {
          final byte[] name = replacement.substring(i + 3, close).getBytes(StandardCharsets.UTF_8);
          try {
            group = regex.nameToBackrefNumber(name, 0, name.length, matcher.getRegion());
          }
          catch (JOniException e) {
            group = -1;
          }
          flush(out, plain);
          writeGroup(out, text, matcher, group);
          i = close;
          continue;
        }
      }
      if (group < 0) {
        // Not a reference: kept as written.
        plain.append(c);
        continue;
      }
      flush(out, plain);
      writeGroup(out, text, matcher, group);
      i++;
    }
    flush(out, plain);
  }

  private static void writeGroup(@NotNull ByteArrayOutputStream out, byte[] text, @NotNull Matcher matcher, int group) {
    final Region region = matcher.getRegion();
    if (group == 0 || region == null) {
      if (group == 0) out.write(text, matcher.getBegin(), matcher.getEnd() - matcher.getBegin());
      return;
    }
    if (group < 0 || group >= region.getNumRegs()) return;
    final int begin = region.getBeg(group);
    final int end = region.getEnd(group);
    if (begin >= 0 && end >= begin) {
      out.write(text, begin, end - begin);
    }
  }

  private static void flush(@NotNull ByteArrayOutputStream out, @NotNull StringBuilder plain) {
    final byte[] bytes = plain.toString().getBytes(StandardCharsets.UTF_8);
    out.write(bytes, 0, bytes.length);
    plain.setLength(0);
  }
}
