// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.CucumberUtil.
package org.jetbrains.plugins.cucumber;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Step patterns: Cucumber expressions made into regular expressions, and step texts made into patterns. */
public class CucumberUtil {
  /** The built-in parameter types of Cucumber expressions, by name; "" is the anonymous {}. */
  public static final Map<String, String> STANDARD_PARAMETER_TYPES;

  static {
    Map<String, String> types = new LinkedHashMap<>();
    String integer = "-?\\d+";
    String decimal = "-?\\d*[.,]?\\d+";
    types.put("int", integer);
    types.put("biginteger", integer);
    types.put("byte", integer);
    types.put("short", integer);
    types.put("long", integer);
    types.put("float", decimal);
    types.put("double", decimal);
    types.put("bigdecimal", decimal);
    types.put("word", "[^\\s]+");
    types.put("string", "\"(?:[^\"\\\\]*(?:\\\\.[^\"\\\\]*)*)\"|'(?:[^'\\\\]*(?:\\\\.[^'\\\\]*)*)'");
    types.put("", "(.*)");
    STANDARD_PARAMETER_TYPES = java.util.Collections.unmodifiableMap(types);
  }

  private static final Pattern STEP_PARAMETER = Pattern.compile("(<[^>]*>)|(\\d+)(?=[ ,.]|$)|(\"[^\\\\\"]*\")");
  private static final String REGEX_SPECIALS = "\\^$.|?*+()[]{}/";

  private CucumberUtil() {
  }

  /**
   * Makes a step's text into the body of a step definition's regular expression: the text is
   * escaped, and outline parameters ("<name>"), numbers and quoted strings become groups.
   */
  public static String prepareStepRegexp(String stepText) {
    StringBuilder result = new StringBuilder();
    Matcher matcher = STEP_PARAMETER.matcher(stepText);
    int done = 0;
    while (matcher.find()) {
      result.append(escape(stepText.substring(done, matcher.start())));
      if (matcher.group(1) != null) {
        result.append("(.*)");
      }
      else if (matcher.group(2) != null) {
        result.append("(\\d+)");
      }
      else {
        result.append("\"([^\"]*)\"");
      }
      done = matcher.end();
    }
    return result.append(escape(stepText.substring(done))).toString();
  }

  /**
   * Makes a Cucumber expression into an anchored regular expression: "{type}" becomes the type's
   * group, "(text)" an optional part, "a/b" alternatives, and other text matches itself.
   */
  public static String buildRegexpFromCucumberExpression(String expression, ParameterTypeManager parameterTypes) {
    StringBuilder result = new StringBuilder("^");
    int i = 0;
    while (i < expression.length()) {
      char c = expression.charAt(i);
      if (c == '\\' && i + 1 < expression.length()) {
        result.append(escape(String.valueOf(expression.charAt(i + 1))));
        i += 2;
      }
      else if (c == '{') {
        int close = expression.indexOf('}', i);
        if (close < 0) {
          result.append(escape(expression.substring(i)));
          break;
        }
        String name = expression.substring(i + 1, close);
        String value = parameterTypes.getParameterTypeValue(name);
        if (value == null) value = name.isEmpty() ? ".*" : escape("{" + name + "}");
        result.append(value.startsWith("(") && value.endsWith(")") ? value : "(" + value + ")");
        i = close + 1;
      }
      else if (c == '(') {
        int close = expression.indexOf(')', i);
        if (close < 0) {
          result.append(escape(expression.substring(i)));
          break;
        }
        result.append("(?:").append(escape(expression.substring(i + 1, close))).append(")?");
        i = close + 1;
      }
      else if (c != ' ' && expression.indexOf('/', i) > 0 && wordHasSlash(expression, i)) {
        int end = i;
        while (end < expression.length() && expression.charAt(end) != ' ') end++;
        String[] alternatives = expression.substring(i, end).split("/");
        result.append("(?:");
        for (int a = 0; a < alternatives.length; a++) {
          if (a > 0) result.append('|');
          result.append(escape(alternatives[a]));
        }
        result.append(')');
        i = end;
      }
      else {
        result.append(escape(String.valueOf(c)));
        i++;
      }
    }
    return result.append('$').toString();
  }

  private static boolean wordHasSlash(String expression, int from) {
    for (int i = from; i < expression.length() && expression.charAt(i) != ' '; i++) {
      char c = expression.charAt(i);
      if (c == '{' || c == '(' || c == '\\') return false;
      if (c == '/') return true;
    }
    return false;
  }

  private static String escape(String text) {
    StringBuilder result = new StringBuilder();
    for (char c : text.toCharArray()) {
      if (REGEX_SPECIALS.indexOf(c) >= 0) result.append('\\');
      result.append(c);
    }
    return result.toString();
  }

  /**
   * Asks the search for the Gherkin steps that may match a step definition's pattern: the pattern's
   * longest plain word is looked for, and the processor checks each place it occurs.
   */
  public static void findPossibleGherkinElementUsages(com.intellij.psi.PsiElement stepDefinitionElement, String regexp,
                                                      com.intellij.psi.search.searches.ReferencesSearch.SearchParameters params,
                                                      com.intellij.psi.search.RequestResultProcessor processor) {
    String word = getTheBiggestWordToSearchByIndex(regexp);
    if (word.isEmpty()) return;
    params.getOptimizer().searchWord(word, params.getEffectiveSearchScope(), com.intellij.psi.search.UsageSearchContext.ANY, true,
                                     stepDefinitionElement, processor);
  }

  /** The longest run of letters and digits in the pattern that no backslash or group syntax touches. */
  public static String getTheBiggestWordToSearchByIndex(String regexp) {
    String best = "";
    Matcher matcher = Pattern.compile("(?<![\\\\?])[\\p{L}\\d]+").matcher(regexp);
    while (matcher.find()) {
      if (matcher.group().length() > best.length()) best = matcher.group();
    }
    return best;
  }
}
