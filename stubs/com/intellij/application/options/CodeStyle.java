// Stand-in for the host platform's com.intellij.application.options.CodeStyle.
package com.intellij.application.options;

public class CodeStyle {
}
