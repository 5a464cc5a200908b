/*
 * Opens the home page of the selected gem. getHomepage reads it from the gem info of the selected
 * tree node, isEnabled checks it on each update, and actionPerformed opens it. A given browser
 * with a non-empty path is launched as a process with the URL as its only argument. If that
 * browser is absent or fails to start, the platform's default browsing is used.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.icons.AllIcons;
import com.intellij.ide.BrowserUtil;
import com.intellij.ide.browsers.WebBrowser;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.treeStructure.SimpleTree;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.gem.GemInfo;

/**
 * A button that opens the home page of the gem selected in the gems tree, in the given browser or,
 * without one, in the default browser. It is enabled only for a gem version that names a home page.
 */
class ShowDescriptionActionButton extends AnActionButton implements DumbAware {
  private static final Logger LOG = Logger.getInstance(ShowDescriptionActionButton.class);

  private final SimpleTree myGemsTree;
  private final @Nullable WebBrowser myBrowser;

  ShowDescriptionActionButton(@NotNull SimpleTree gemsTree, @Nullable WebBrowser browser) {
    super(RBundle.message("gems.ui.show.description"), AllIcons.Nodes.PpWeb);
    myGemsTree = gemsTree;
    myBrowser = browser;
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    String homepage = getHomepage();
    if (homepage == null) return;
    // A browser with an empty path can't be started, so it falls through to the default browser.
    if (myBrowser != null && StringUtil.isNotEmpty(myBrowser.getPath())) {
      try {
        new ProcessBuilder(myBrowser.getPath(), homepage).start();
        return;
      }
      catch (IOException ex) {
        // Only a failure to start the process falls back; once the process starts, its outcome is
        // not checked.
        LOG.warn("Cannot start browser " + myBrowser.getName() + ": " + ex.getMessage());
      }
    }
    BrowserUtil.browse(homepage);
  }

  @Override
  public boolean isEnabled() {
    return getHomepage() != null;
  }

  private @Nullable String getHomepage() {
    GemInfo gem = RubySdkGemsConfigurableBase.getSelectedNodeGemInfo(myGemsTree);
    if (gem == null) return null;
    String homepage = gem.getAdditionalInfo().getHomepage();
    // A blank home page counts as none, which also disables the button; surrounding spaces are
    // trimmed before use.
    return StringUtil.isEmptyOrSpaces(homepage) ? null : homepage.trim();
  }
}
