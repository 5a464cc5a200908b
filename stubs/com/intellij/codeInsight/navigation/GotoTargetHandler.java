// Stand-in for the host platform's com.intellij.codeInsight.navigation.GotoTargetHandler.
package com.intellij.codeInsight.navigation;

public class GotoTargetHandler {
}
