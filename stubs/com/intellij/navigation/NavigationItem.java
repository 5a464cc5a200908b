// Stand-in for the host platform's com.intellij.navigation.NavigationItem.
package com.intellij.navigation;

public class NavigationItem {
}
