// Stand-in for the host platform's com.intellij.ui.TreeSpeedSearch.
package com.intellij.ui;

public class TreeSpeedSearch {
}
