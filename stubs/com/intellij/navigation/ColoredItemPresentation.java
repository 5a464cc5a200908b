// Stand-in for the host platform's com.intellij.navigation.ColoredItemPresentation.
package com.intellij.navigation;

public class ColoredItemPresentation {
}
