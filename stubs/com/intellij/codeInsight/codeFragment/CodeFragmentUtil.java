// Stand-in for the host platform's com.intellij.codeInsight.codeFragment.CodeFragmentUtil.
package com.intellij.codeInsight.codeFragment;

public class CodeFragmentUtil {
}
