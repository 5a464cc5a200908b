// Stand-in for the host platform's com.intellij.openapi.util.text.StringUtil.
package com.intellij.openapi.util.text;

import com.intellij.util.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

/** String helpers. */
public class StringUtil {
  public static final String EMPTY_STRING = "";
  public static final String ELLIPSIS = "\u2026";
  public static final String THREE_DOTS = "...";

  public static boolean isEmpty(String s) {
    return s == null || s.isEmpty();
  }

  public static boolean isEmpty(CharSequence s) {
    return s == null || s.length() == 0;
  }

  public static boolean isNotEmpty(String s) {
    return !isEmpty(s);
  }

  public static boolean isEmptyOrSpaces(CharSequence s) {
    if (s == null) return true;
    for (int i = 0; i < s.length(); i++) {
      if (s.charAt(i) > ' ') return false;
    }
    return true;
  }

  public static String notNullize(String s) {
    return s == null ? "" : s;
  }

  public static String notNullize(String s, String defaultValue) {
    return s == null ? defaultValue : s;
  }

  public static String nullize(String s) {
    return isEmpty(s) ? null : s;
  }

  public static String nullize(String s, boolean nullizeSpaces) {
    return (nullizeSpaces ? isEmptyOrSpaces(s) : isEmpty(s)) ? null : s;
  }

  public static boolean equals(CharSequence a, CharSequence b) {
    if (a == b) return true;
    if (a == null || b == null) return false;
    return a.toString().contentEquals(b);
  }

  public static boolean equalsIgnoreCase(CharSequence a, CharSequence b) {
    if (a == null || b == null) return a == b;
    return a.toString().equalsIgnoreCase(b.toString());
  }

  public static int compare(String a, String b, boolean ignoreCase) {
    if (a == b) return 0;
    if (a == null) return -1;
    if (b == null) return 1;
    return ignoreCase ? a.compareToIgnoreCase(b) : a.compareTo(b);
  }

  public static String toLowerCase(String s) {
    return s == null ? null : s.toLowerCase(Locale.ENGLISH);
  }

  public static char toLowerCase(char c) {
    return Character.toLowerCase(c);
  }

  public static String toUpperCase(String s) {
    return s == null ? null : s.toUpperCase(Locale.ENGLISH);
  }

  public static char toUpperCase(char c) {
    return Character.toUpperCase(c);
  }

  public static String capitalize(String s) {
    if (isEmpty(s) || Character.isUpperCase(s.charAt(0))) return s;
    return Character.toUpperCase(s.charAt(0)) + s.substring(1);
  }

  public static String decapitalize(String s) {
    if (isEmpty(s) || Character.isLowerCase(s.charAt(0))) return s;
    return Character.toLowerCase(s.charAt(0)) + s.substring(1);
  }

  public static boolean isCapitalized(String s) {
    return s != null && !s.isEmpty() && Character.isUpperCase(s.charAt(0));
  }

  public static boolean isUpperCase(CharSequence s) {
    for (int i = 0; i < s.length(); i++) {
      if (Character.isLowerCase(s.charAt(i))) return false;
    }
    return true;
  }

  public static boolean hasUpperCaseChar(String s) {
    for (int i = 0; i < s.length(); i++) {
      if (Character.isUpperCase(s.charAt(i))) return true;
    }
    return false;
  }

  public static String toTitleCase(String s) {
    StringBuilder result = new StringBuilder(s.length());
    boolean start = true;
    for (char c : s.toCharArray()) {
      result.append(start ? Character.toUpperCase(c) : c);
      start = !Character.isLetterOrDigit(c) && c != '\'';
    }
    return result.toString();
  }

  public static String trim(String s) {
    return s == null ? null : s.trim();
  }

  public static String trim(String s, CharFilter filter) {
    int start = 0;
    int end = s.length();
    while (start < end && !filter.accept(s.charAt(start))) start++;
    while (end > start && !filter.accept(s.charAt(end - 1))) end--;
    return s.substring(start, end);
  }

  public static String trimStart(String s, String prefix) {
    return s.startsWith(prefix) ? s.substring(prefix.length()) : s;
  }

  public static String trimEnd(String s, String suffix) {
    return s.endsWith(suffix) ? s.substring(0, s.length() - suffix.length()) : s;
  }

  public static String trimEnd(String s, char suffix) {
    return s.length() > 0 && s.charAt(s.length() - 1) == suffix ? s.substring(0, s.length() - 1) : s;
  }

  public static String trimExtensions(String name) {
    int slash = name.lastIndexOf('/');
    int dot = name.indexOf('.', slash + 1);
    return dot < 0 ? name : name.substring(0, dot);
  }

  public static String trimLog(String text, int maxLength) {
    if (text.length() <= maxLength) return text;
    return text.substring(0, maxLength) + "...\n(" + (text.length() - maxLength) + " more characters)";
  }

  public static boolean startsWith(CharSequence text, CharSequence prefix) {
    return text.length() >= prefix.length() && text.subSequence(0, prefix.length()).toString().contentEquals(prefix);
  }

  public static boolean startsWith(CharSequence text, int offset, CharSequence prefix) {
    return offset >= 0 && text.length() - offset >= prefix.length() && text.subSequence(offset, offset + prefix.length()).toString().contentEquals(prefix);
  }

  public static boolean endsWith(CharSequence text, CharSequence suffix) {
    return text.length() >= suffix.length() && text.subSequence(text.length() - suffix.length(), text.length()).toString().contentEquals(suffix);
  }

  public static boolean startsWithChar(CharSequence s, char c) {
    return s != null && s.length() > 0 && s.charAt(0) == c;
  }

  public static boolean endsWithChar(CharSequence s, char c) {
    return s != null && s.length() > 0 && s.charAt(s.length() - 1) == c;
  }

  public static boolean startsWithIgnoreCase(String s, String prefix) {
    return s.regionMatches(true, 0, prefix, 0, prefix.length());
  }

  public static boolean contains(CharSequence s, CharSequence part) {
    return s != null && part != null && s.toString().contains(part);
  }

  public static boolean containsIgnoreCase(String s, String part) {
    return s.toLowerCase(Locale.ENGLISH).contains(part.toLowerCase(Locale.ENGLISH));
  }

  public static boolean containsChar(String s, char c) {
    return s.indexOf(c) >= 0;
  }

  public static boolean containsAnyChar(String s, String chars) {
    for (int i = 0; i < chars.length(); i++) {
      if (s.indexOf(chars.charAt(i)) >= 0) return true;
    }
    return false;
  }

  public static boolean isChar(CharSequence s, int offset, char c) {
    return offset >= 0 && offset < s.length() && s.charAt(offset) == c;
  }

  public static boolean isWhiteSpace(char c) {
    return c == '\n' || c == '\t' || c == ' ';
  }

  public static boolean isDecimalDigit(char c) {
    return c >= '0' && c <= '9';
  }

  public static boolean isHexDigit(char c) {
    return isDecimalDigit(c) || c >= 'a' && c <= 'f' || c >= 'A' && c <= 'F';
  }

  public static int indexOfAny(String s, String chars) {
    return indexOfAny(s, chars, 0, s.length());
  }

  public static int indexOfAny(String s, String chars, int start, int end) {
    for (int i = Math.max(0, start); i < Math.min(end, s.length()); i++) {
      if (chars.indexOf(s.charAt(i)) >= 0) return i;
    }
    return -1;
  }

  public static int lastIndexOfAny(CharSequence s, String chars) {
    for (int i = s.length() - 1; i >= 0; i--) {
      if (chars.indexOf(s.charAt(i)) >= 0) return i;
    }
    return -1;
  }

  public static int indexOf(CharSequence s, char c) {
    return s.toString().indexOf(c);
  }

  public static int commonPrefixLength(CharSequence a, CharSequence b) {
    int i = 0;
    while (i < a.length() && i < b.length() && a.charAt(i) == b.charAt(i)) i++;
    return i;
  }

  public static String commonPrefix(String a, String b) {
    return a.substring(0, commonPrefixLength(a, b));
  }

  public static String substringBefore(String text, String subString) {
    int i = text.indexOf(subString);
    return i < 0 ? null : text.substring(0, i);
  }

  public static String substringBeforeLast(String text, String subString) {
    int i = text.lastIndexOf(subString);
    return i < 0 ? text : text.substring(0, i);
  }

  public static String substringAfter(String text, String subString) {
    int i = text.indexOf(subString);
    return i < 0 ? null : text.substring(i + subString.length());
  }

  public static String substringAfterLast(String text, String subString) {
    int i = text.lastIndexOf(subString);
    return i < 0 ? null : text.substring(i + subString.length());
  }

  public static String getShortName(String fqName) {
    return getShortName(fqName, '.');
  }

  public static String getShortName(String fqName, char separator) {
    return fqName.substring(fqName.lastIndexOf(separator) + 1);
  }

  public static String getPackageName(String fqName) {
    int i = fqName.lastIndexOf('.');
    return i < 0 ? "" : fqName.substring(0, i);
  }

  public static String replace(String text, String oldS, String newS) {
    return text.replace(oldS, newS);
  }

  public static String replaceSubstring(String s, com.intellij.openapi.util.TextRange range, String replacement) {
    return s.substring(0, range.getStartOffset()) + replacement + s.substring(range.getEndOffset());
  }

  public static String repeat(String s, int count) {
    return s.repeat(Math.max(0, count));
  }

  public static String repeatSymbol(char c, int count) {
    return String.valueOf(c).repeat(Math.max(0, count));
  }

  public static String join(String[] strings, String separator) {
    return String.join(separator, strings);
  }

  public static String join(Collection<? extends CharSequence> strings, String separator) {
    return String.join(separator, strings);
  }

  public static <T> String join(T[] items, Function<? super T, String> f, String separator) {
    return join(Arrays.asList(items), f, separator);
  }

  public static <T> String join(Collection<? extends T> items, Function<? super T, String> f, String separator) {
    StringBuilder result = new StringBuilder();
    for (T item : items) {
      String s = f.fun(item);
      if (isEmpty(s)) continue;
      if (result.length() > 0) result.append(separator);
      result.append(s);
    }
    return result.toString();
  }

  public static String join(String separator, String... strings) {
    return String.join(separator, strings);
  }

  public static String joinOrNull(String... parts) {
    StringBuilder result = new StringBuilder();
    for (String part : parts) {
      if (part == null) return null;
      result.append(part);
    }
    return result.toString();
  }

  public static List<String> split(String s, String separator) {
    return split(s, separator, true);
  }

  public static List<String> split(String s, String separator, boolean excludeSeparator) {
    return split(s, separator, excludeSeparator, true);
  }

  /** Splits at each separator; keeps the separator at the end of each part unless told to drop it; drops empty parts if told to. */
  public static List<String> split(String s, String separator, boolean excludeSeparator, boolean excludeEmptyStrings) {
    List<String> result = new ArrayList<>();
    for (CharSequence part : split((CharSequence)s, separator, excludeSeparator, excludeEmptyStrings)) result.add(part.toString());
    return result;
  }

  public static List<CharSequence> split(CharSequence s, CharSequence separator) {
    return split(s, separator, true, true);
  }

  public static List<CharSequence> split(CharSequence s, CharSequence separator, boolean excludeSeparator, boolean excludeEmptyStrings) {
    List<CharSequence> result = new ArrayList<>();
    if (separator.length() == 0) {
      result.add(s);
      return result;
    }
    String text = s.toString();
    String sep = separator.toString();
    int pos = 0;
    while (true) {
      int index = text.indexOf(sep, pos);
      if (index < 0) break;
      int end = excludeSeparator ? index : index + sep.length();
      if (!excludeEmptyStrings || end > pos) result.add(text.substring(pos, end));
      pos = index + sep.length();
    }
    if (!excludeEmptyStrings || pos < text.length()) result.add(text.substring(pos));
    return result;
  }

  public static String[] splitByLines(String s) {
    return splitByLines(s, true);
  }

  /**
   * Lines keep any spaces next to the line breaks; the platform's splitByLines trims spaces around
   * each break, which is why it also has splitByLinesDontTrim.
   */
  public static String[] splitByLines(String s, boolean excludeEmptyStrings) {
    List<String> result = new ArrayList<>();
    for (String line : s.split("\r\n|\r|\n", -1)) {
      if (!excludeEmptyStrings || !line.isEmpty()) result.add(line);
    }
    if (!excludeEmptyStrings && !result.isEmpty() && result.get(result.size() - 1).isEmpty()) result.remove(result.size() - 1);
    return result.toArray(new String[0]);
  }

  public static String[] splitByLinesDontTrim(String s) {
    return splitByLines(s, false);
  }

  public static String[] filterEmptyStrings(String[] strings) {
    return Arrays.stream(strings).filter(s -> !isEmpty(s)).toArray(String[]::new);
  }

  public static String convertLineSeparators(String text) {
    return convertLineSeparators(text, "\n");
  }

  public static String convertLineSeparators(String text, String separator) {
    return text.replace("\r\n", "\n").replace('\r', '\n').replace("\n", separator);
  }

  public static String unquoteString(String s) {
    if (s.length() >= 2) {
      char first = s.charAt(0);
      if ((first == '"' || first == '\'' || first == '`') && s.charAt(s.length() - 1) == first) return s.substring(1, s.length() - 1);
    }
    return s;
  }

  public static String unquoteString(String s, char quote) {
    if (s.length() >= 2 && s.charAt(0) == quote && s.charAt(s.length() - 1) == quote) return s.substring(1, s.length() - 1);
    return s;
  }

  public static String wrapWithDoubleQuote(String s) {
    return '"' + s + '"';
  }

  public static String escapeQuotes(String s) {
    return s.replace("\"", "\\\"");
  }

  public static String escapeSlashes(String s) {
    return s.replace("/", "\\/");
  }

  public static String escapeChar(String s, char c) {
    return escapeChars(s, c);
  }

  public static String escapeChars(String s, char... chars) {
    StringBuilder result = new StringBuilder();
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      for (char escaped : chars) {
        if (c == escaped && (i == 0 || s.charAt(i - 1) != '\\')) {
          result.append('\\');
          break;
        }
      }
      result.append(c);
    }
    return result.toString();
  }

  public static String escapeToRegexp(String s) {
    StringBuilder result = new StringBuilder();
    for (char c : s.toCharArray()) {
      if (" .$^()[]{}|*+?\\".indexOf(c) >= 0) result.append('\\');
      result.append(c);
    }
    return result.toString();
  }

  /**
   * Only newline, tab, carriage return, double quote and backslash are escaped here; the
   * platform's version also escapes backspace, form feed and unprintable characters as Unicode
   * escapes.
   */
  public static String escapeStringCharacters(String s) {
    StringBuilder result = new StringBuilder();
    for (char c : s.toCharArray()) {
      switch (c) {
        case '\n': result.append("\\n"); break;
        case '\t': result.append("\\t"); break;
        case '\r': result.append("\\r"); break;
        case '"': result.append("\\\""); break;
        case '\\': result.append("\\\\"); break;
        default: result.append(c);
      }
    }
    return result.toString();
  }

  public static String escapeXmlEntities(String s) {
    return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
  }

  public static String unescapeXmlEntities(String s) {
    return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'").replace("&amp;", "&");
  }

  public static String shortenTextWithEllipsis(String text, int maxLength, int suffixLength) {
    return shortenTextWithEllipsis(text, maxLength, suffixLength, false);
  }

  /** Keeps the text's start and its last {@code suffixLength} characters, with an ellipsis between, within maxLength. */
  public static String shortenTextWithEllipsis(String text, int maxLength, int suffixLength, boolean useEllipsisSymbol) {
    if (text.length() <= maxLength) return text;
    String ellipsis = useEllipsisSymbol ? ELLIPSIS : THREE_DOTS;
    int prefixLength = Math.max(0, maxLength - ellipsis.length() - suffixLength);
    return text.substring(0, prefixLength) + ellipsis + text.substring(text.length() - suffixLength);
  }

  /**
   * Only regular English endings are handled; the platform's pluralize also knows irregular words,
   * which this stub just suffixes.
   */
  public static String pluralize(String word) {
    if (isEmpty(word)) return word;
    String lower = word.toLowerCase(Locale.ENGLISH);
    if (lower.endsWith("s") || lower.endsWith("x") || lower.endsWith("z") || lower.endsWith("ch") || lower.endsWith("sh")) return word + "es";
    if (lower.endsWith("y") && lower.length() > 1 && "aeiou".indexOf(lower.charAt(lower.length() - 2)) < 0) {
      return word.substring(0, word.length() - 1) + "ies";
    }
    return word + "s";
  }

  public static String pluralize(String word, int count) {
    return count == 1 ? word : pluralize(word);
  }

  public static String unpluralize(String word) {
    String lower = word.toLowerCase(Locale.ENGLISH);
    if (lower.endsWith("ies") && word.length() > 3) return word.substring(0, word.length() - 3) + "y";
    if (lower.endsWith("ses") || lower.endsWith("xes") || lower.endsWith("zes") || lower.endsWith("ches") || lower.endsWith("shes")) {
      return word.substring(0, word.length() - 2);
    }
    if (lower.endsWith("s") && !lower.endsWith("ss")) return word.substring(0, word.length() - 1);
    return null;
  }

  public static <T> Function<T, String> createToStringFunction(Class<T> type) {
    return String::valueOf;
  }

  public static String first(String text, int maxLength, boolean appendEllipsis) {
    return text.length() > maxLength ? text.substring(0, maxLength) + (appendEllipsis ? THREE_DOTS : "") : text;
  }

  public static int parseInt(String s, int defaultValue) {
    try {
      return s == null ? defaultValue : Integer.parseInt(s.trim());
    }
    catch (NumberFormatException e) {
      return defaultValue;
    }
  }

  /** Keeps the text's start and its last {@code suffixLength} characters, with the given symbol between, within maxLength. */
  public static String shortenTextWithEllipsis(String text, int maxLength, int suffixLength, String symbol) {
    if (text.length() <= maxLength) return text;
    int prefixLength = Math.max(0, maxLength - symbol.length() - suffixLength);
    return text.substring(0, prefixLength) + symbol + text.substring(text.length() - suffixLength);
  }
}
