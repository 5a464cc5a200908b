// Stand-in for the host platform's com.intellij.formatting.FormattingModelProvider.
package com.intellij.formatting;

public class FormattingModelProvider {
}
