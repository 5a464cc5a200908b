/*
 * Holds the Rails facet's one setting, the application's home directory. Until
 * setRailsApplicationRootPath runs, isInitialized is false, and reading the path trips an
 * assertion. The URL and the standard paths are derived from that path on every call.
 */
package org.jetbrains.plugins.ruby.rails.facet.configuration;

import java.util.ArrayList;
import java.util.List;

import com.intellij.facet.ui.FacetEditorContext;
import com.intellij.facet.ui.FacetEditorTab;
import com.intellij.facet.ui.FacetValidatorsManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.utils.VirtualFileUtil;

/**
 * The Rails facet's settings: the home directory of the application.
 */
public class RailsFacetConfigurationImpl implements BaseRailsFacetConfiguration {
  /**
   * Null until set; it is stored in the form VirtualFileUtil.convertToVFSPathAndNormalizeSlashes
   * returns.
   */
  @Nullable private String myRootPath;

  @Override
  public FacetEditorTab[] createEditorTabs(FacetEditorContext editorContext, FacetValidatorsManager validatorsManager) {
    List<FacetEditorTab> result = new ArrayList<>();
    // One tab for each registered factory, in the order the extension point lists them.
    for (FacetEditorTabFactory factory : FacetEditorTabFactory.EP_NAME.getExtensionList()) {
      result.add(factory.createFacetEditorTab(editorContext));
    }
    return result.toArray(new FacetEditorTab[0]);
  }

  public void setRailsApplicationRootPath(@NotNull String path) {
    myRootPath = VirtualFileUtil.convertToVFSPathAndNormalizeSlashes(path);
  }

  @NotNull
  @Override
  public String getRailsApplicationRootPath() {
    // Callers check isInitialized first; RailsFacetUtil.getConfiguration only returns initialized
    // configurations.
    assert myRootPath != null : "Rails facet isn't initialized";
    return myRootPath;
  }

  @NotNull
  @Override
  public String getRailsApplicationRootUrl() {
    return VirtualFileUtil.constructLocalUrl(getRailsApplicationRootPath());
  }

  @NotNull
  @Override
  public StandardRailsPaths getPaths() {
    // A new object on each call, built from the current root URL, so it reflects a later change of
    // the root path.
    return new StandardRailsPaths(getRailsApplicationRootUrl());
  }

  @Override
  public boolean isInitialized() {
    return myRootPath != null;
  }
}
