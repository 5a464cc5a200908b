// Stand-in for the host platform's com.intellij.navigation.GotoRelatedProvider.
package com.intellij.navigation;

public class GotoRelatedProvider {
}
