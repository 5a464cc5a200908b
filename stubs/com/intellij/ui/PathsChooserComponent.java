// Stand-in for the host platform's com.intellij.ui.PathsChooserComponent.
package com.intellij.ui;

public class PathsChooserComponent {
}
