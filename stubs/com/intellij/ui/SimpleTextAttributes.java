// Stand-in for the host platform's com.intellij.ui.SimpleTextAttributes.
package com.intellij.ui;

public class SimpleTextAttributes {
}
