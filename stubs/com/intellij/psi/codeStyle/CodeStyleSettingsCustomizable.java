// Stand-in for the host platform's com.intellij.psi.codeStyle.CodeStyleSettingsCustomizable.
package com.intellij.psi.codeStyle;

/** Takes the options a language shows on its code style page, and their groups. */
public interface CodeStyleSettingsCustomizable {
  String SPACES_AROUND_OPERATORS = "Around operators";
  String SPACES_BEFORE_PARENTHESES = "Before parentheses";
  String SPACES_BEFORE_LEFT_BRACE = "Before left brace";
  String SPACES_WITHIN = "Within";
  String SPACES_OTHER = "Other";
  String BLANK_LINES = "Blank lines";
  String BLANK_LINES_KEEP = "Keep maximum blank lines";
  String WRAPPING_METHOD_PARAMETERS = "Method declaration parameters";
  String WRAPPING_CALL_CHAIN = "Chained method calls";
  String WRAPPING_FIELDS_VARIABLES_GROUPS = "Group declarations";
  String WRAPPING_KEEP = "Keep when reformatting";

  void showStandardOptions(String... optionNames);

  void showCustomOption(Class<? extends CustomCodeStyleSettings> settingsClass, String fieldName, String title, String groupName,
                        Object... options);

  void renameStandardOption(String fieldName, String newTitle);
}
