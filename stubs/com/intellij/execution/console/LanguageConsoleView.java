// Stand-in for the host platform's com.intellij.execution.console.LanguageConsoleView.
package com.intellij.execution.console;

public class LanguageConsoleView {
}
