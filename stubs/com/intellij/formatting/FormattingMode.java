// Stand-in for the host platform's com.intellij.formatting.FormattingMode.
package com.intellij.formatting;

/** What the formatter is asked to do. */
public enum FormattingMode {
  REFORMAT, ADJUST_INDENT, ADJUST_INDENT_ON_ENTER
}
