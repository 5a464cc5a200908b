// Stand-in for the host platform's com.intellij.codeInsight.codeFragment.CodeFragment.
package com.intellij.codeInsight.codeFragment;

public class CodeFragment {
}
