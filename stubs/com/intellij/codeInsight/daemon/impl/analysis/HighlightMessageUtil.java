// Stand-in for the host platform's com.intellij.codeInsight.daemon.impl.analysis.HighlightMessageUtil.
package com.intellij.codeInsight.daemon.impl.analysis;

public class HighlightMessageUtil {
}
