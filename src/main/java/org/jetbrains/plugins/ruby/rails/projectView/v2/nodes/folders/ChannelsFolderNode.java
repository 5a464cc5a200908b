/*
 * Shows the channels folder of a Rails module; the folder is resolved from the Rails facet paths
 * when the node is built. Subfolders become plain folder nodes. Each Ruby class found becomes a
 * channel node when it reads as a channel, or an ordinary class node otherwise.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.model.RailsChannel;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ChannelClassNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ClassNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

/**
 * The Action Cable channels of the application (app/channels), each channel class with its actions.
 */
public class ChannelsFolderNode extends AbstractFolderNode {
  public ChannelsFolderNode(@NotNull Module module, ViewSettings viewSettings) {
    super(module, getChannelsDir(module), "CHANNELS_SUBTREE", viewSettings);
  }

  @NotNull
  private static VirtualFile getChannelsDir(@NotNull Module module) {
    // Throws NullPointerException when the module has no Rails application paths or the channels
    // URL resolves to no file. The node must therefore be created only for modules that have that
    // folder.
    final String url = Objects.requireNonNull(RailsFacetUtil.getRailsAppPaths(module)).getChannelsRootURL();
    return Objects.requireNonNull(VirtualFileManager.getInstance().findFileByUrl(url));
  }

  @NotNull
  @Override
  protected String getFolderPresentableName(@NotNull VirtualFile dir) {
    return "Channels";
  }

  @NotNull
  @Override
  protected String getNamePrefix() {
    return "Channels";
  }

  @NotNull
  @Override
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.CHANNELS_FOLDER;
  }

  @Override
  protected AbstractFolderNode createFolderNode(@NotNull Module module, @NotNull VirtualFile subfolder) {
    return new FolderNode(module, subfolder, getSettings());
  }

  @Override
  protected AbstractTreeNode createClassNode(RClass rClass) {
    // fromClass gives null for classes that are not channels. Those fall back to a generic class
    // node that carries this folder's location root mark.
    final RailsChannel channel = RailsChannel.fromClass(rClass);
    return channel != null ? new ChannelClassNode(getModule(), channel, getSettings())
                           : new ClassNode(getModule(), rClass, getLocationRootMark(), getSettings());
  }
}
