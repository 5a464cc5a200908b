// Stand-in for the host platform's com.intellij.formatting.FormattingMode.
package com.intellij.formatting;

public class FormattingMode {
}
