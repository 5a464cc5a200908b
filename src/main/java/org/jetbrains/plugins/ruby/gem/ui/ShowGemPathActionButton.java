package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.treeStructure.SimpleTree;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * A button that opens the root folder of the gem selected in the gems tree in the system's file
 * manager. It is enabled only for a gem version whose folder is on the local disk.
 */
class ShowGemPathActionButton extends AnActionButton implements DumbAware {
  private final SimpleTree myGemsTree;

  ShowGemPathActionButton(@NotNull SimpleTree gemsTree) {
    super(RBundle.message("gems.ui.show.gem.path"), AllIcons.Nodes.Folder);
    myGemsTree = gemsTree;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    VirtualFile root = getGemRoot();
    if (root != null) {
      // The virtual file's path is opened as a plain java.io.File.
      BrowserUtil.browse(new File(root.getPath()));
    }
  }

  @Override
  public boolean isEnabled() {
    return getGemRoot() != null;
  }

  private @Nullable VirtualFile getGemRoot() {
    GemInfo gem = RubySdkGemsConfigurableBase.getSelectedNodeGemInfo(myGemsTree);
    if (gem == null) return null;
    VirtualFile file = gem.getFile();
    // An invalid file, or one outside the local file system such as a file inside a jar, gives no
    // root, and the button stays disabled.
    return file != null && file.isValid() && file.isInLocalFileSystem() ? file : null;
  }
}
