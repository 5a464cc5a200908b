// Stand-in for the host platform's com.intellij.codeEditor.printing.ExportToHTMLSettings.
package com.intellij.codeEditor.printing;

public class ExportToHTMLSettings {
}
