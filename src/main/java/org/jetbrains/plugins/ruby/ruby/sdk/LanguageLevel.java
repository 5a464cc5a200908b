/*
 * Lists the Ruby language versions, each with an integer code used for ordering and a dotted short
 * name for display. The text form is "ruby" plus the code, and fromString parses that form back,
 * falling back to DEFAULT.
 */
package org.jetbrains.plugins.ruby.ruby.sdk;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public enum LanguageLevel {
  RUBY18(18, "1.8"),
  RUBY19(19, "1.9"),
  RUBY20(20, "2.0"),
  RUBY21(21, "2.1"),
  RUBY22(22, "2.2"),
  RUBY23(23, "2.3"),
  RUBY24(24, "2.4"),
  RUBY25(25, "2.5"),
  RUBY26(26, "2.6"),
  RUBY27(27, "2.7");

  public static final LanguageLevel DEFAULT = RUBY21;
  private final int myCode;
  private final String myShortName;

  LanguageLevel(final int code, @NotNull final String shortName) {
    myCode = code;
    myShortName = shortName;
  }

  public String toString() {
    return "ruby" + myCode;
  }

  @NotNull
  public static LanguageLevel fromString(final String languageLevelString) {
    // Matches against toString, not the short name, so "ruby19" yields RUBY19, while "1.9", null
    // or an unknown string returns DEFAULT.
    for (LanguageLevel level : values()) {
      if (level.toString().equals(languageLevelString)) {
        return level;
      }
    }

    return DEFAULT;
  }

  public int getCode() {
    return myCode;
  }

  @NotNull
  public String getShortName() {
    return myShortName;
  }

  /**
   * A null argument counts as below every level, so this returns true for null, while isLessThan
   * returns false for it.
   */
  public boolean isGreaterThan(@Nullable final LanguageLevel languageLevel) {
    return languageLevel == null || myCode > languageLevel.myCode;
  }

  public boolean isLessThan(@Nullable final LanguageLevel languageLevel) {
    return languageLevel != null && myCode < languageLevel.myCode;
  }
}
