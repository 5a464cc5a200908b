/*
 * Builds a Ruby step definition snippet for a Cucumber step: the step text becomes an anchored
 * regexp, parameters found in the text become block argument names, and the body is pending.
 * snippetText collects raw names from ESCAPED_PARAM_REGEXP matches plus an optional multiline
 * argument, then prepareBlockArguments turns them into distinct identifiers.
 */
package org.jetbrains.plugins.ruby.cucumber.inspections;

import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.CucumberUtil;

public class CucumberOriginalStepDefinitionsSnippetProvider implements StepDefinitionsSnippetProvider {
  /**
   * Alternatives: a <placeholder>, digits followed by a space, comma or period, or a double-quoted
   * string with no backslash or quote inside; a number that ends the step text is not matched,
   * since no character follows it.
   */
  public final static String ESCAPED_PARAM_PATTERN = "(<[^>]*>)|(\\d+)[ ,.]|(\"([^\\\\\"]*)\")";
  private static final Pattern ESCAPED_PARAM_REGEXP = Pattern.compile(ESCAPED_PARAM_PATTERN);
  public final static String ARGUMENT_TEMPLATE = "arg";

  @SuppressWarnings("ConstantConditions")
  protected static String snippetText(@NotNull final String stepKeyword,
                                      @NotNull final String stepName,
                                      @Nullable final MultilineArgClassStub multilineArgName) {
    String escaped = Pattern.quote(stepName);
    escaped = StringUtil.trimEnd(StringUtil.trimStart(escaped, "\\Q"), "\\E");
    escaped = CucumberUtil.prepareStepRegexp(escaped);

    List<String> arguments = new ArrayList<String>();
    // Matching runs on the raw step name, and each hit in order yields one argument: <count>
    // yields count, and any other hit yields arg.
    Matcher m = ESCAPED_PARAM_REGEXP.matcher(stepName);
    while (m.find()) {
      String argument = m.group();
      if (argument.startsWith("<")) {
        arguments.add(argument.substring(1, argument.length() - 1));
      } else {
        //unnamed argument
        arguments.add(ARGUMENT_TEMPLATE);
      }
    }
    if (multilineArgName != null) {
      arguments.add(multilineArgName.defaultArgName());
    }

    List<String> argumentsBlock = prepareBlockArguments(arguments);
    String prepearedArguments = argumentsBlock.size() > 0 ?
                                String.format("|%s|", StringUtil.join(argumentsBlock, ", ")) :
                                "";

    String multilieArgComment = "";
    if (multilineArgName != null && multilineArgName.isTable()) {
      // Only tables get this comment, for example "# table is a <presentable name>"; a text
      // argument just adds a block parameter.
      multilieArgComment = String.format("# %s is a %s\n", multilineArgName.defaultArgName(), multilineArgName.toString());
    }

    return String.format("%s(/^%s$/) do %s\n  %spending\nend", stepKeyword, escaped, prepearedArguments, multilieArgComment);
  }

  /**
   * Keeps ASCII letters and underscores, turns each run of other characters after a kept one into
   * a single underscore, and drops digits and a trailing underscore. Example: "my name 2" gives
   * my_name.
   */
  private static String prepareBlockArgument(@NotNull String argument) {
    StringBuilder result = new StringBuilder();
    boolean lastWasAccepted = false;
    for (int i = 0; i < argument.length(); ++i) {
      char c = argument.charAt(i);
      //noinspection ConstantConditions
      if (c == '_' || 'a' <= c && c <= 'z' || 'A' <= c && c <= 'Z') {
        result.append(c);
        lastWasAccepted = true;
      } else {
        if (lastWasAccepted) {
          result.append('_');
        }
        lastWasAccepted = false;
      }
    }
    if (result.length() > 0 && result.charAt(result.length() - 1) == '_') {
      result.deleteCharAt(result.length() - 1);
    }
    return result.toString();
  }

  /**
   * Appends an ordinal only to names that appear more than once after sanitizing, using the
   * running count at each occurrence. Example: [arg, arg, user] gives [arg1, arg2, user].
   */
  private static List<String> prepareBlockArguments(@NotNull List<String> arguments) {
    List<String> result = new ArrayList<String>();
    List<Integer> resultNumbers = new ArrayList<Integer>();
    Map<String, Integer> parametersCount = new HashMap<String, Integer>();

    for (String argument : arguments) {
      argument = prepareBlockArgument(argument);
      int count = parametersCount.merge(argument, 1, Integer::sum);
      result.add(argument);
      resultNumbers.add(count);
    }

    for (int i = 0; i < result.size(); ++i) {
      if (parametersCount.get(result.get(i)) > 1) {
        result.set(i, result.get(i) + resultNumbers.get(i));
      }
    }

    return result;
  }

  public String makeSnippet(@NotNull String stepKeyword,
                            @NotNull String stepName,
                            @Nullable final MultilineArgClassStub multilineArgName) {
    return snippetText(stepKeyword, stepName, multilineArgName);
  }
}
