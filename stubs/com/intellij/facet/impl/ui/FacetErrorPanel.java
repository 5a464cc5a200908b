// Stand-in for the host platform's com.intellij.facet.impl.ui.FacetErrorPanel.
package com.intellij.facet.impl.ui;

public class FacetErrorPanel {
}
