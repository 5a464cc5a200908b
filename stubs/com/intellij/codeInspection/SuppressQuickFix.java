// Stand-in for the host platform's com.intellij.codeInspection.SuppressQuickFix.
package com.intellij.codeInspection;

public class SuppressQuickFix {
}
