// Stand-in for the host platform's com.intellij.psi.formatter.DocumentBasedFormattingModel.
package com.intellij.psi.formatter;

public class DocumentBasedFormattingModel {
}
