// Stand-in for the host platform's com.intellij.facet.ui.FacetEditorContext.
package com.intellij.facet.ui;

public class FacetEditorContext {
}
