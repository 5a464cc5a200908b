/*
 * Chooses how much of a parameter's default value to show when turning parameter lists into text.
 * A list is joined with a comma and a space, each entry rendered on its own. Only entries that are
 * RArgumentInfoWithDefaultArgs and have a defaulted kind show a value; everything else falls back
 * to ArgumentInfo's own presentable name. SHORT shrinks long values to an ellipsis, while FULL
 * keeps the text.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum ArgumentInfoPresentation {
  /**
   * Only name and arg type (*, **, &, etc) is included.
   */
  NO_VALUES,
  /**
   * Default values displayed as ellipsis, but short simple values included (numerics, null, true/false)
   * e.g for default value 2 . sep: 2
   * for default value nil . sep: nil
   * for default value [] . sep: []
   * for default value {}. sep: {}
   * for default value classMethodCall(...) . sep: ...
   */
  SHORT,
  /**
   * Default values are included as is
   */
  FULL;

  /**
   * Matches a whole value that starts with { and ends with }, starts with [ and ends with ], or is
   * a callee without spaces followed by ( and ending in ); exactly one pair of groups captures the
   * opening and closing pieces.
   */
  private static final Pattern VALUE_PATTERN = Pattern.compile("^(?:(\\{).*(})|(\\[).*(])|(\\S+\\().*(\\)))$",
                                                               Pattern.DOTALL);
  public static final String ELLIPSIS =
      ApplicationManager.getApplication().isUnitTestMode() ? "..." : "\u2026";
  public static final int MAX_SHORT_VALUE_SIZE = 10;

  @NotNull
  public static String getPresentableString(@NotNull final Project project,
                                            @NotNull final List<? extends ArgumentInfo> argumentInfos,
                                            @NotNull final ArgumentInfoPresentation presentation) {
    return StringUtil.join(argumentInfos, info -> getPresentableString(project, info, presentation), ", ");
  }

  @NotNull
  public static String getPresentableString(@NotNull final Project project,
                                            @NotNull final ArgumentInfo argumentInfo,
                                            @NotNull final ArgumentInfoPresentation presentation) {
    if (presentation != NO_VALUES && argumentInfo instanceof RArgumentInfoWithDefaultArgs) {
      final ArgumentInfo.Type type = argumentInfo.getType();
      if (type.hasDefaultValue()) {
        return argumentInfo.getName() + getNameValueInfix(type) +
            formatValue(project, ((RArgumentInfoWithDefaultArgs)argumentInfo).getDefaultValue(), presentation);
      }
    }
    return argumentInfo.getPresentableName();
  }

  @NotNull
  private static String formatValue(@NotNull final Project project,
                                    @Nullable final String valueText,
                                    @NotNull final ArgumentInfoPresentation presentation) {
    // A blank or missing default is shown as an ellipsis even in FULL mode.
    if (StringUtil.isEmptyOrSpaces(valueText)) {
      return ELLIPSIS;
    }
    if (presentation == FULL) {
      return createFormattedResult(project, valueText);
    }
    final Matcher matcher = VALUE_PATTERN.matcher(valueText);
    if (matcher.matches()) {
      final List<String> startAndEnd = new ArrayList<>(2);
      for (int i = 1; i <= matcher.groupCount(); i++) {
        @Nullable final String group = matcher.group(i);
        if (group != null) {
          startAndEnd.add(group);
        }
      }
      // Only one alternative can match, so exactly two groups are non-null.
      if (startAndEnd.size() != 2) {
        throw new AssertionError("Zero or two groups can match with this regex");
      }
      // For [1, 2] the pieces are [ and ], summing to 2, shorter than the text, giving [ … ]; for
      // [] the sum equals the length and the text is kept; for foo(a) the pieces foo( and ) sum to
      // 5, giving foo( … ).
      final int sumLength = startAndEnd.get(0).length() + startAndEnd.get(1).length();
      if (sumLength > MAX_SHORT_VALUE_SIZE) {
        return ELLIPSIS;
      }
      return sumLength == valueText.length()
             ? valueText
             : startAndEnd.get(0) + " " + ELLIPSIS + " " + startAndEnd.get(1);
    }

    // Other values, such as 42 or nil, are kept when they are at most ten characters long; longer
    // ones are replaced by the ellipsis.
    return valueText.length() > MAX_SHORT_VALUE_SIZE ? ELLIPSIS : valueText;
  }

  @NotNull
  private static String createFormattedResult(final Project project, @NotNull final String valueText) {
    return valueText;
  }

  @NotNull
  private static String getNameValueInfix(final ArgumentInfo.Type type) {
    // Positional defaults read as name = value, and keyword defaults as name: value.
    return type == ArgumentInfo.Type.PREDEFINED ? " = " : ": ";
  }
}
