// Stand-in for the host platform's com.intellij.codeInsight.TargetElementUtil.
package com.intellij.codeInsight;

public class TargetElementUtil {
}
