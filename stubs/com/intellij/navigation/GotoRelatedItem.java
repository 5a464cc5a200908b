// Stand-in for the host platform's com.intellij.navigation.GotoRelatedItem.
package com.intellij.navigation;

public class GotoRelatedItem {
}
