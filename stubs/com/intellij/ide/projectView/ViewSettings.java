// Stand-in for the host platform's com.intellij.ide.projectView.ViewSettings.
package com.intellij.ide.projectView;

public class ViewSettings {
}
