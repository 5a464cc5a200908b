// Stand-in for the host platform's com.intellij.psi.formatter.FormattingDocumentModelImpl.
package com.intellij.psi.formatter;

public class FormattingDocumentModelImpl {
}
