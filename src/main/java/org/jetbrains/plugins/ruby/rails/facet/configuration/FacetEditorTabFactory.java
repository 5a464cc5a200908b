/*
 * Extension point through which extra tabs are added to the Rails facet editor; each registered
 * factory builds one tab from the editor context.
 */
package org.jetbrains.plugins.ruby.rails.facet.configuration;

import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.openapi.extensions.ExtensionPointName;

public interface FacetEditorTabFactory {
  public static ExtensionPointName<FacetEditorTabFactory> EP_NAME = ExtensionPointName.create("org.jetbrains.plugins.ruby.railsFacetEditorTab");

  FacetEditorTab createFacetEditorTab(FacetEditorContext context); 
}
