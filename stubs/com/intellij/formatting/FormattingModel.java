// Stand-in for the host platform's com.intellij.formatting.FormattingModel.
package com.intellij.formatting;

public class FormattingModel {
}
