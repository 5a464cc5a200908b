// Stand-in for the host platform's com.intellij.codeInsight.navigation.MethodNavigationOffsetProvider.
package com.intellij.codeInsight.navigation;

public interface MethodNavigationOffsetProvider {
}
