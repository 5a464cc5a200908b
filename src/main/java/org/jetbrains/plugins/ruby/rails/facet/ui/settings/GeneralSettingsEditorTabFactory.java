/*
 * Creates the general settings tab for a facet editor context. The cast assumes the context's
 * facet is a BaseRailsFacet and throws ClassCastException for any other facet type.
 */
package org.jetbrains.plugins.ruby.rails.facet.ui.settings;

import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;

import org.jetbrains.plugins.ruby.rails.facet.configuration.FacetEditorTabFactory;
import org.jetbrains.plugins.ruby.rails.facet.versions.BaseRailsFacet;

public class GeneralSettingsEditorTabFactory implements FacetEditorTabFactory {
	@Override
	public FacetEditorTab createFacetEditorTab(FacetEditorContext context) {
		return new GeneralSettingsEditorTab((BaseRailsFacet) context.getFacet());
	}
}
