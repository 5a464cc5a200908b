// Stand-in for the host platform's com.intellij.codeInspection.export.ExportToHTMLDialog.
package com.intellij.codeInspection.export;

public class ExportToHTMLDialog {
}
