// Stand-in for the host platform's com.intellij.openapi.ui.SplitterProportionsData.
package com.intellij.openapi.ui;

public class SplitterProportionsData {
}
