/*
 * Builds the project-view node for one predefined assets group (images, stylesheets, javascripts
 * or another group) over an app directory. The constructor fixes the sort slot from the group, and
 * the group also supplies the displayed name. The plain file listing comes from the load-path
 * roots of AppAssetsPathProvider extensions. Each root reported by any other provider becomes a
 * separate AssetsRootFolderNode, placed before the usual folder content. Membership follows the
 * same split: the node's own directory is tested first, then the roots of the other providers.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.AssetsGroup;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths.AppAssetsPathProvider;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths.LoadPathDescriptor;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.assetsPaths.SprocketAssetsPathProvider;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

public class AssetsPredefinedGroupFolderNode extends FolderSubFolderNode {
  private final AssetsGroup myGroupType;
  private final RailsNodeDescriptor.SortInfo mySortInfo;

  public AssetsPredefinedGroupFolderNode(@NotNull AssetsGroup groupType,
                                         @NotNull Module module,
                                         @NotNull VirtualFile dirForAssetsType,
                                         @NotNull ViewSettings viewSettings) {
    // The fixed string "ASSETS_SUBTREE" is suffixed with the group name, so nodes of different
    // groups pass different strings to the parent constructor.
    super(module, dirForAssetsType, "ASSETS_SUBTREE" + groupType.getName(), viewSettings);
    myGroupType = groupType;
    switch (myGroupType) {
      case IMAGES:
        mySortInfo = RailsNodeDescriptor.SortInfo.ASSETS_IMAGES_FOLDER;
        break;
      case STYLESHEETS:
        mySortInfo = RailsNodeDescriptor.SortInfo.ASSETS_STYLESHEETS_FOLDER;
        break;
      case JAVASCRIPTS:
        mySortInfo = RailsNodeDescriptor.SortInfo.ASSETS_JS_FOLDER;
        break;
      // Groups other than the three named ones share ASSETS_DEFAULT_FOLDER and so sort together.
      default:
        mySortInfo = RailsNodeDescriptor.SortInfo.ASSETS_DEFAULT_FOLDER;
    }
  }

  public String getTestPresentation() {
    return myGroupType.getPresentableName();
  }

  @Override
  protected List<VirtualFile> getChildrenForDirectory(VirtualFile thisDirectory) {
    List<VirtualFile> customChildren = new ArrayList<VirtualFile>();
    for (SprocketAssetsPathProvider pathProvider : SprocketAssetsPathProvider.EP_NAME.getExtensions()) {
      if (pathProvider instanceof AppAssetsPathProvider) {
        Module module = getModule();
        List<? extends LoadPathDescriptor> rootInfos = pathProvider.getLoadPath(module, myGroupType);
        for (LoadPathDescriptor rootDescr : rootInfos) {
          VirtualFile rootFolder = rootDescr.getVirtualFile();
          customChildren.addAll(RubyVirtualFileScanner.searchFilesUnderDirectory(module, rootFolder, true, false));
        }
      }
    }
    // An empty result is replaced by the shared immutable empty list, so callers must not add to
    // the returned list.
    return customChildren.isEmpty() ? Collections.<VirtualFile>emptyList() : customChildren;
  }

  @Override
  protected boolean isContainsImplApplicableTo(@NotNull VirtualFile candidateFile, @NotNull Module module) {
    return super.isContainsImplApplicableTo(candidateFile, module);
  }

  @Override
  public boolean contains(@NotNull VirtualFile file) {
    final Module module = getModule();
    // These checks return false in order: an inapplicable file, then a module with no Rails app,
    // then a missing or invalid directory value. All three come before any ancestor test.
    if (!isContainsImplApplicableTo(file, module)) {
      return false;
    }

    if (RailsApp.fromModule(module) == null) {
      return false;
    }

    PsiDirectory psiElement = extractPsiFromValue();
    if (psiElement != null && psiElement.isValid()) {
      boolean isAncestorOfSomeRoot = false;

      VirtualFile valueFile = psiElement.getVirtualFile();
      // The test is non-strict, so the node's own directory counts as contained, not only the
      // files beneath it.
      if (VfsUtilCore.isAncestor(valueFile, file, false)) {
        isAncestorOfSomeRoot = true;
      }
      if (!isAncestorOfSomeRoot) {
        // also search in the roots of the other path providers
        for (SprocketAssetsPathProvider pathProvider : SprocketAssetsPathProvider.EP_NAME.getExtensions()) {
          List<? extends LoadPathDescriptor> rootDescriptors = pathProvider.getLoadPath(module, myGroupType);
          // Roots of AppAssetsPathProvider extensions are skipped here, as in getChildrenImpl,
          // which makes root nodes only for the other providers. The first match in any remaining
          // root returns true at once.
          if (pathProvider instanceof AppAssetsPathProvider) {
            continue;
          }
          for (LoadPathDescriptor desc : rootDescriptors) {
            if (VfsUtilCore.isAncestor(desc.getVirtualFile(), file, false)) {
              return isAncestorOfSomeRoot = true;
            }
          }
        }
      }
      return isAncestorOfSomeRoot;
    }
    return false;
  }

  @Override
  protected Collection<AbstractTreeNode> getChildrenImpl() {
    // This may be null. It is kept so it can be appended after the root nodes.
    Collection<AbstractTreeNode> stdFolderContentNodes = super.getChildrenImpl();

    Collection<AbstractTreeNode> nodes = new ArrayList<AbstractTreeNode>();
    Set<VirtualFile> processedRoots = new HashSet<VirtualFile>();

    ViewSettings settings = getSettings();
    Module module = getModule();
    for (SprocketAssetsPathProvider pathProvider : SprocketAssetsPathProvider.EP_NAME.getExtensions()) {
      List<? extends LoadPathDescriptor> rootInfos = pathProvider.getLoadPath(module, myGroupType);
      if (pathProvider instanceof AppAssetsPathProvider) {
        continue;
      }
      for (LoadPathDescriptor rootDescr : rootInfos) {
        VirtualFile root = rootDescr.getVirtualFile();
        // Each root directory gets at most one node, even when several providers or descriptors
        // report it, and roots that are plain files are skipped. For example, two providers
        // listing the same folder yield one AssetsRootFolderNode.
        if (processedRoots.contains(root) || !root.isDirectory()) {
          continue;
        }
        nodes.add(new AssetsRootFolderNode(module, rootDescr, settings));
        processedRoots.add(root);
      }
    }

    // Root nodes come first, then the standard folder children. With no roots, the inherited
    // result is returned as is, null included.
    if (nodes.isEmpty()) {
      return stdFolderContentNodes;
    }
    else {
      if (stdFolderContentNodes == null) {
        return nodes;
      }
      nodes.addAll(stdFolderContentNodes);
      return nodes;
    }
  }

  @NotNull
  @Override
  protected String getFolderPresentableName(@NotNull VirtualFile dir) {
    return myGroupType.getPresentableName();
  }

  @Override
  protected Icon getFolderIcon(@NotNull PsiDirectory psiDirectory) {
    return RailsIcons.RAILS_PUBLIC_FOLDER_CLOSED;
  }

  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return mySortInfo;
  }
}
