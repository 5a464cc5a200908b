// Stand-in for the host platform's com.intellij.openapi.ui.LabeledComponent.
package com.intellij.openapi.ui;

public class LabeledComponent<T> {
}
