// Stand-in for the host platform's com.intellij.execution.console.LanguageConsoleImpl.
package com.intellij.execution.console;

public class LanguageConsoleImpl {
}
