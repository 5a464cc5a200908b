// Stand-in for the host platform's com.intellij.openapi.ui.DialogWrapper.
package com.intellij.openapi.ui;

public class DialogWrapper {
}
