// Stand-in for the host platform's com.intellij.codeInspection.LocalQuickFix.
package com.intellij.codeInspection;

public interface LocalQuickFix {
}
