// Stand-in for the host platform's com.intellij.formatting.FormattingModelBuilderEx.
package com.intellij.formatting;

public interface FormattingModelBuilderEx {
}
