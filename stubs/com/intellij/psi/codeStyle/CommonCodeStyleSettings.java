// Stand-in for the host platform's com.intellij.psi.codeStyle.CommonCodeStyleSettings.
package com.intellij.psi.codeStyle;

import com.intellij.lang.Language;

/** The code style options that languages share, with their indent options. */
public class CommonCodeStyleSettings {
  private final Language myLanguage;
  private CodeStyleSettings myRootSettings;
  /**
   * Each instance here starts with default indent options, so getIndentOptions gives null only
   * after setIndentOptions(null); in the platform the field stays null until initIndentOptions is
   * called, and getIndentOptions may return null.
   */
  private IndentOptions myIndentOptions = new IndentOptions();

  public boolean KEEP_LINE_BREAKS = true;
  public int KEEP_BLANK_LINES_IN_CODE = 2;
  public int KEEP_BLANK_LINES_IN_DECLARATIONS = 2;
  public int BLANK_LINES_AROUND_METHOD = 1;
  public boolean SPACE_AROUND_ASSIGNMENT_OPERATORS = true;
  public boolean SPACE_AROUND_RELATIONAL_OPERATORS = true;
  public boolean SPACE_WITHIN_BRACES = false;
  public boolean SPACE_WITHIN_ARRAY_INITIALIZER_BRACES = false;
  public boolean ALIGN_GROUP_FIELD_DECLARATIONS = false;
  public boolean ALIGN_MULTILINE_PARAMETERS = true;
  public boolean LINE_COMMENT_AT_FIRST_COLUMN = true;
  public boolean BLOCK_COMMENT_AT_FIRST_COLUMN = true;
  public int RIGHT_MARGIN = -1;

  public CommonCodeStyleSettings(Language language) {
    myLanguage = language;
  }

  public Language getLanguage() {
    return myLanguage;
  }

  public CodeStyleSettings getRootSettings() {
    return myRootSettings;
  }

  void setRootSettings(CodeStyleSettings rootSettings) {
    myRootSettings = rootSettings;
  }

  public IndentOptions getIndentOptions() {
    return myIndentOptions;
  }

  public void setIndentOptions(IndentOptions indentOptions) {
    myIndentOptions = indentOptions;
  }

  /** Indent sizes and tabs. */
  public static class IndentOptions implements Cloneable {
    public int INDENT_SIZE = 4;
    public int CONTINUATION_INDENT_SIZE = 8;
    public int TAB_SIZE = 4;
    public boolean USE_TAB_CHARACTER = false;
    public boolean SMART_TABS = false;
    public int LABEL_INDENT_SIZE = 0;
    public boolean LABEL_INDENT_ABSOLUTE = false;
    public boolean USE_RELATIVE_INDENTS = false;
    public boolean KEEP_INDENTS_ON_EMPTY_LINES = false;

    public void copyFrom(IndentOptions other) {
      INDENT_SIZE = other.INDENT_SIZE;
      CONTINUATION_INDENT_SIZE = other.CONTINUATION_INDENT_SIZE;
      TAB_SIZE = other.TAB_SIZE;
      USE_TAB_CHARACTER = other.USE_TAB_CHARACTER;
      SMART_TABS = other.SMART_TABS;
      LABEL_INDENT_SIZE = other.LABEL_INDENT_SIZE;
      LABEL_INDENT_ABSOLUTE = other.LABEL_INDENT_ABSOLUTE;
      USE_RELATIVE_INDENTS = other.USE_RELATIVE_INDENTS;
      KEEP_INDENTS_ON_EMPTY_LINES = other.KEEP_INDENTS_ON_EMPTY_LINES;
    }

    @Override
    public IndentOptions clone() {
      try {
        return (IndentOptions)super.clone();
      }
      catch (CloneNotSupportedException e) {
        throw new IllegalStateException(e);
      }
    }
  }
}
