// Stand-in for the host platform's com.intellij.codeInsight.hint.HintManager.
package com.intellij.codeInsight.hint;

public class HintManager {
}
