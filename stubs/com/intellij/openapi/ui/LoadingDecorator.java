// Stand-in for the host platform's com.intellij.openapi.ui.LoadingDecorator.
package com.intellij.openapi.ui;

public class LoadingDecorator {
}
