/*
 * Extends the class node of a mailer. The base class builds its usual children first, then one
 * ViewNode is appended for each file in the mailer's views folder. The presentation is the base
 * one with the mailer icon put in place of the base icon.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.PresentationData;
import com.intellij.ide.projectView.ViewSettings;
import com.intellij.ide.util.treeView.AbstractTreeNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;

import icons.RubyIcons;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsMailer;
import org.jetbrains.plugins.ruby.utils.RubyVirtualFileScanner;

/**
 * A mailer class: its methods, then the templates of its views folder.
 */
public class MailerClassNode extends ClassNode {
  public MailerClassNode(@NotNull Module module, @NotNull RailsMailer mailer, ViewSettings viewSettings) {
    super(module, mailer.getRClass(), "MAILERS_SUBTREE", viewSettings);
  }

  @Override
  protected void buildChildren(@NotNull List<? super AbstractTreeNode> out, @NotNull List<? super TextRange> nestedEntitiesRanges) {
    // Calling super first keeps the base children ahead of the templates in the output list.
    super.buildChildren(out, nestedEntitiesRanges);
    // Maps the class back to a RailsMailer; if that gives null, or the views folder is missing or
    // invalid, only the base children remain.
    final RailsMailer mailer = RailsMailer.fromClass(extractNotNullPsiFromValue());
    final VirtualFile viewsFolder = mailer != null ? mailer.getViewsFolder() : null;
    if (viewsFolder == null || !viewsFolder.isValid()) return;
    for (VirtualFile file : RubyVirtualFileScanner.searchFilesUnderDirectory(getModule(), viewsFolder, false, false)) {
      // Directories that the scanner returns get no node, so only files become ViewNodes.
      if (!file.isDirectory()) {
        out.add(new ViewNode(getModule(), file, getSettings()));
      }
    }
  }

  @Override
  protected void updateImpl(@NotNull PresentationData data) {
    // The icon is set after the super call so that it replaces whatever icon the base call set.
    super.updateImpl(data);
    data.setIcon(RubyIcons.Rails.Mailer);
  }

  @Override
  public String getNodeTypeName() {
    return "mailer";
  }
}
