/*
 * Builds the project-view node for a Rails module's mailers directory. The directory comes from
 * the facet's mailers URL and is resolved once, in the constructor. The superclass receives the
 * "MAILERS_SUBTREE" string alongside it. Subfolders become plain FolderNode instances, not
 * instances of this class. For Ruby classes handed to createClassNode, those recognised by
 * RailsMailer become MailerClassNode entries. Any other class becomes a generic ClassNode that
 * carries this node's location root mark.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.folders;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.openapi.vfs.VirtualFileManager;

import icons.RubyIcons;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.facet.RailsFacetUtil;
import org.jetbrains.plugins.ruby.rails.facet.configuration.StandardRailsPaths;
import org.jetbrains.plugins.ruby.rails.model.RailsMailer;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.ClassNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.MailerClassNode;
import org.jetbrains.plugins.ruby.rails.projectView.v2.nodes.RailsNodeDescriptor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public class MailersFolderNode extends AbstractFolderNode {

  public MailersFolderNode(@NotNull final Module module, final ViewSettings settings) {
    super(module, getMailersDir(module), "MAILERS_SUBTREE", settings);
  }


  @Override
  @NotNull
  protected String getFolderPresentableName(@NotNull final VirtualFile dir) {
    return "Mailers";
  }

  @Override
  @NotNull
  public RailsNodeDescriptor.SortInfo getSortInformation() {
    return RailsNodeDescriptor.SortInfo.CHANNELS_FOLDER;
  }

  /**
   * Requires Rails app paths and an existing mailers directory. Both asserts fail when assertions
   * are on; with them off, a missing configuration throws NullPointerException and a missing
   * directory yields null.
   */
  private static VirtualFile getMailersDir(final Module module) {
    final StandardRailsPaths rap = RailsFacetUtil.getRailsAppPaths(module);
    assert rap != null;
    final String mailersRootUrl = rap.getMailersRootURL();
    final VirtualFileManager vfm = VirtualFileManager.getInstance();
    final VirtualFile mailersRootDir = vfm.findFileByUrl(mailersRootUrl);
    assert mailersRootDir != null;
    return mailersRootDir;
  }

  @Override
  protected AbstractFolderNode createFolderNode(@NotNull final Module module, @NotNull final VirtualFile subfolder) {
    // Because subfolders are plain FolderNode instances, classes inside them are not routed
    // through this class's mailer-aware createClassNode.
    return new FolderNode(module, subfolder, getSettings());
  }

  @Override
  protected AbstractTreeNode createClassNode(final RClass rClass) {
    final Module module = getModule();
    final RailsMailer mailer = RailsMailer.fromClass(rClass);
    // A null from fromClass means the class is not a mailer, so it falls back to an ordinary
    // ClassNode under the same location root mark.
    return (mailer != null) ? new MailerClassNode(module, mailer, getSettings()) : new ClassNode(module, rClass, getLocationRootMark(), getSettings());
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) {
    // The superclass runs first so the mailers icon set afterwards is the one shown.
    super.updateImpl(data);
    data.setIcon(RubyIcons.Rails.ProjectView.MailersFolder);
  }
}
