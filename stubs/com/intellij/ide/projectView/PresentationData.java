// Stand-in for the host platform's com.intellij.ide.projectView.PresentationData.
package com.intellij.ide.projectView;

public class PresentationData {
}
