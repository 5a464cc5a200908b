// Stand-in for the host platform's com.intellij.codeInsight.navigation.GotoTargetRendererProvider.
package com.intellij.codeInsight.navigation;

public interface GotoTargetRendererProvider {
}
