/*
 * Represents one assets load-path root as its own folder node, named after its descriptor. The
 * descriptor's type picks the sort slot. A gem root changes two behaviours: every candidate file
 * counts as applicable for membership, and the children are the directory's raw entries instead of
 * the inherited listing.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths.LoadPathDescriptor;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

public class AssetsRootFolderNode extends FolderSubFolderNode {
  private final String myPresentableName;
  /**
   * Maps a root type to its sort slot. Types not in the map, and a null type, fall back to
   * ASSETS_CUSTOM_FOLDER in the constructor.
   */
  private static final Map<String, RailsNodeDescriptor.SortInfo> ourTypeToSortOrderInfo = new HashMap<String, RailsNodeDescriptor.SortInfo>();


  static {
    ourTypeToSortOrderInfo.put("javascripts", RailsNodeDescriptor.SortInfo.ASSETS_JS_FOLDER);
    ourTypeToSortOrderInfo.put("stylesheets", RailsNodeDescriptor.SortInfo.ASSETS_STYLESHEETS_FOLDER);
    ourTypeToSortOrderInfo.put("images", RailsNodeDescriptor.SortInfo.ASSETS_IMAGES_FOLDER);
  }

  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return mySortInfo;
  }

  public RailsNodeDescriptor.SortInfo mySortInfo;
  public LoadPathDescriptor myRootDescr;

  public AssetsRootFolderNode(@NotNull Module module,
                              @NotNull LoadPathDescriptor rootDescr,
                              ViewSettings viewSettings) {
    // Every root passes the same fixed "ASSETS_SUBTREE" string, unlike group nodes, which append
    // the group name.
    super(module, rootDescr.getVirtualFile(), "ASSETS_SUBTREE", viewSettings);
    myPresentableName = rootDescr.getPresentableName();
    String type = rootDescr.getType();
    // For example, type "stylesheets" gives ASSETS_STYLESHEETS_FOLDER, while a type such as
    // "fonts", or null, gives ASSETS_CUSTOM_FOLDER.
    RailsNodeDescriptor.SortInfo sortInfo = type != null ? ourTypeToSortOrderInfo.get(type) : null;
    mySortInfo = sortInfo != null ? sortInfo : RailsNodeDescriptor.SortInfo.ASSETS_CUSTOM_FOLDER;
    myRootDescr = rootDescr;
  }

  @Override
  protected boolean isContainsImplApplicableTo(@NotNull VirtualFile candidateFile, @NotNull Module module) {
    if (myRootDescr.isGemRoot()) {
      return true;
    }
    return super.isContainsImplApplicableTo(candidateFile, module);
  }

  @Override
  protected List<VirtualFile> getChildrenForDirectory(VirtualFile thisDirectory) {
    if (myRootDescr.isGemRoot()) {
      // Arrays.asList over the children array gives a fixed-size list, so it cannot be grown or
      // shrunk.
      return Arrays.asList(thisDirectory.getChildren());
    }
    return super.getChildrenForDirectory(thisDirectory);
  }

  protected void updateImpl(@NotNull PresentationData data) {
    // The icon is set after the inherited update, so it replaces whatever icon the parent chose.
    super.updateImpl(data);
    data.setIcon(RailsIcons.RAILS_PUBLIC_FOLDER_CLOSED);
  }

  @NotNull
  protected String getFolderPresentableName(@NotNull VirtualFile dir) {
    return myPresentableName;
  }

  @NotNull
  protected String getNamePrefix() {
    return "Assets Root";
  }
}
