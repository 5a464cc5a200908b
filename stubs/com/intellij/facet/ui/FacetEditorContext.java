// Stand-in for the host platform's com.intellij.facet.ui.FacetEditorContext.
package com.intellij.facet.ui;

import com.intellij.facet.Facet;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ModuleRootModel;

/** What a facet's editor works on: the facet, its module and the module's roots. */
public interface FacetEditorContext {
  Project getProject();

  Module getModule();

  Facet getFacet();

  ModuleRootModel getRootModel();

  boolean isNewFacet();
}
