// Stand-in for the host platform's com.intellij.openapi.ui.Splitter.
package com.intellij.openapi.ui;

public class Splitter {
}
