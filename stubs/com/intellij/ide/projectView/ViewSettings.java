// Stand-in for the host platform's com.intellij.ide.projectView.ViewSettings.
package com.intellij.ide.projectView;

/** The options of a project tree view. */
public interface ViewSettings {
  ViewSettings DEFAULT = new ViewSettings() {
  };

  default boolean isShowMembers() { return false; }
  default boolean isStructureView() { return false; }
  default boolean isShowModules() { return true; }
  default boolean isFlattenPackages() { return false; }
  default boolean isAbbreviatePackageNames() { return false; }
  default boolean isHideEmptyMiddlePackages() { return false; }
  default boolean isShowLibraryContents() { return true; }
  default boolean isFoldersAlwaysOnTop() { return true; }
}
