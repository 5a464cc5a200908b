// Stand-in for the host platform's com.intellij.lang.refactoring.InlineActionHandler.
package com.intellij.lang.refactoring;

public class InlineActionHandler {
}
