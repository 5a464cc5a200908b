// Stand-in for the host platform's com.intellij.navigation.ItemPresentation.
package com.intellij.navigation;

public class ItemPresentation {
}
