// Stand-in for the host platform's com.intellij.facet.ui.FacetValidatorsManager.
package com.intellij.facet.ui;

public class FacetValidatorsManager {
}
