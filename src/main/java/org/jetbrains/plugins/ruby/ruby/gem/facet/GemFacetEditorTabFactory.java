/*
 * Extension point through which registered factories add extra tabs to the gem facet editor, each
 * factory making a tab for the given editor context.
 */
package org.jetbrains.plugins.ruby.ruby.gem.facet;

import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.openapi.extensions.ExtensionPointName;

public interface GemFacetEditorTabFactory {
  ExtensionPointName<GemFacetEditorTabFactory> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.gemFacetEditorTab");

  FacetEditorTab createFacetEditorTab(FacetEditorContext editorContext);
}
