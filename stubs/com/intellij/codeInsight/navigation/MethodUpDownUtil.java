// Stand-in for the host platform's com.intellij.codeInsight.navigation.MethodUpDownUtil.
package com.intellij.codeInsight.navigation;

public class MethodUpDownUtil {
}
