// Stand-in for the host platform's com.intellij.ui.OptionalChooserComponent.
package com.intellij.ui;

public class OptionalChooserComponent<T> {
}
