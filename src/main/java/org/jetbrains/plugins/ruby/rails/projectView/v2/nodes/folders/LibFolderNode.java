/*
 * Shows a Rails module's lib directory as a project-view folder and folds the application's
 * app/lib directory into the same node when it exists. The lib root comes from the facet's libs
 * URL and is resolved once, at construction. contains and getChildrenImpl look up app/lib again
 * through RailsApp on every call, so it appears or vanishes without the node being rebuilt. The
 * children are the regular lib contents with an extra app/lib folder node first. skipFileOrDir
 * hides children that SprocketsUtil reports as standard asset roots.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.codeInsight.sprockets.SprocketsUtil;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;

public class LibFolderNode extends FolderNode {

  /**
   * Looked up once, when the class loads, from the plugin's message bundle.
   */
  private static final String LIB_NAME = RBundle.message("rails.project.module.view.nodes.lib.presentable");

  public LibFolderNode(@NotNull final Module module, @Nullable final ViewSettings settings) {
    super(module, getLibRootDir(module), settings);
  }

  @Override
  public boolean contains(@NotNull final VirtualFile file) {
    if (super.contains(file)) return true;

    final VirtualFile appLibDir = getAppLibRootDir();

    // Passing false as the strict flag makes app/lib itself count as contained, not only the files
    // below it.
    return appLibDir != null && VfsUtilCore.isAncestor(appLibDir, file, false);
  }

  @NotNull
  @Override
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.LIB_FOLDER;
  }

  @NotNull
  @Override
  protected String getFolderPresentableName(@NotNull final VirtualFile dir) {
    return LIB_NAME;
  }

  @NotNull
  @Override
  protected String getNamePrefix() {
    return "Lib";
  }

  @Nullable
  @Override
  protected Collection<AbstractTreeNode> getChildrenImpl() {

    // The superclass may return null, which is handled on the return line.
    final Collection<AbstractTreeNode> libNodes = super.getChildrenImpl();
    final VirtualFile appLibDir = getAppLibRootDir();

    if (appLibDir == null) return libNodes;

    // The anonymous subclass changes only the label, so the app/lib entry reads "./app/lib"
    // instead of the directory's own name.
    final FolderNode appLibNode = new FolderNode(getModule(), appLibDir, getSettings()) {

      @NotNull
      @Override
      protected String getFolderPresentableName(@NotNull final VirtualFile dir) {
        return "./app/lib";
      }
    };

    // With no regular children, only the app/lib node is returned. Otherwise the regular children
    // are copied into a new ArrayList and app/lib is prepended, so it is listed first.
    return libNodes == null ? Collections.singleton(appLibNode) : ContainerUtil.prepend(new ArrayList<>(libNodes), appLibNode);
  }

  @Override
  protected boolean skipFileOrDir(@NotNull final VirtualFile childFileOrDir) {
    final VirtualFile dir = getVirtualFile();

    // The constructor always supplies a non-null directory through requireNonNull, so this assert
    // holds for nodes built by it.
    assert dir != null;

    return SprocketsUtil.isStdAssetsRoot(getRailsAssetsRoots(), dir, childFileOrDir);
  }

  @Nullable
  private VirtualFile getAppLibRootDir() {
    final RailsApp rapp = RailsApp.fromModule(getModule());
    // Returns null when the module has no Rails app, the app has no root, or the root has no "lib"
    // child.
    return rapp != null && rapp.getAppRoot() != null ? rapp.getAppRoot().findChild("lib") : null;
  }

  @NotNull
  private static VirtualFile getLibRootDir(@NotNull final Module module) {
    final StandardRailsPaths rap = RailsFacetUtil.getRailsAppPaths(module);
    final String libRootDirUrl = Objects.requireNonNull(rap).getLibsRootURL();

    return Objects.requireNonNull(VirtualFileManager.getInstance().findFileByUrl(libRootDirUrl));
  }
}
