// Stand-in for the host platform's com.intellij.ui.ListSpeedSearch.
package com.intellij.ui;

public class ListSpeedSearch {
}
