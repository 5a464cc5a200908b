/*
 * Configuration for the gem facet, which stores no settings of its own. Its editor tabs come from
 * extensions registered under GemFacetEditorTabFactory.EP_NAME.
 */
package org.jetbrains.plugins.ruby.gem.application.facet;

import com.intellij.facet.FacetConfiguration;
import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetValidatorsManager;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.plugins.ruby.ruby.gem.facet.GemFacetEditorTabFactory;

public class GemFacetConfiguration implements FacetConfiguration {

  public FacetEditorTab[] createEditorTabs(final FacetEditorContext editorContext, final FacetValidatorsManager validatorsManager) {
    final List<FacetEditorTab> result = new ArrayList<FacetEditorTab>();
    // One tab is created per registered factory, in extension-list order. With no factories, the
    // facet editor receives an empty array.
    for (GemFacetEditorTabFactory factory : GemFacetEditorTabFactory.EP_NAME.getExtensionList()) {
      result.add(factory.createFacetEditorTab(editorContext));
    }
    return result.toArray(new FacetEditorTab[0]);
  }

}
