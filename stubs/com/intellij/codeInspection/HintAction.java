// Stand-in for the host platform's com.intellij.codeInspection.HintAction.
package com.intellij.codeInspection;

public interface HintAction {
}
