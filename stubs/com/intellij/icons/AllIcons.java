// Stand-in for the host platform's com.intellij.icons.AllIcons.
package com.intellij.icons;

public class AllIcons {
}
