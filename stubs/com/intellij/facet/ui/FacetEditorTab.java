// Stand-in for the host platform's com.intellij.facet.ui.FacetEditorTab.
package com.intellij.facet.ui;

public class FacetEditorTab {
}
