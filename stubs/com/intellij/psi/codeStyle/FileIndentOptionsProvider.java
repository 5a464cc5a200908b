// Stand-in for the host platform's com.intellij.psi.codeStyle.FileIndentOptionsProvider.
package com.intellij.psi.codeStyle;

public class FileIndentOptionsProvider {
}
