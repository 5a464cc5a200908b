/*
 * Toolbar button, also bound to Ctrl+R, that resynchronizes the SDK selected in a checkbox tree.
 * It is enabled only when the selected tree node is an SDK node whose SDK carries remote
 * interpreter data. When pressed, it first updates that SDK's helpers and then its copied gems
 * through the remote interpreter manager.
 */
package org.jetbrains.plugins.ruby.gem.ui;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CustomShortcutSet;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.CheckboxTreeBase;

import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.remote.RubyRemoteInterpreterManager;
import org.jetbrains.plugins.ruby.remote.RubyRemoteSdkAdditionalData;

class ReloadGemsActionButton extends AnActionButton implements DumbAware {
  private final CheckboxTreeBase mySdkTree;

  ReloadGemsActionButton(@NotNull CheckboxTreeBase sdkTree) {
    super(RBundle.message("ruby.ide.sdk.configurable.synchronize.gems.title"), AllIcons.Actions.Download);
    mySdkTree = sdkTree;
    setShortcut(CustomShortcutSet.fromString("ctrl R"));
  }

  @Override
  public void actionPerformed(@NotNull AnActionEvent e) {
    Sdk sdk = getSelectedSdk();
    // With no SDK node selected, the button does nothing.
    if (sdk == null) return;
    RubyRemoteInterpreterManager manager = RubyRemoteInterpreterManager.getInstance();
    manager.updateHelpers(sdk);
    manager.updateGemsCopy(sdk, null, true);
  }

  /**
   * Remote SDKs only, decided by the type of the SDK's additional data.
   */
  @Override
  public boolean isEnabled() {
    Sdk sdk = getSelectedSdk();
    return sdk != null && sdk.getSdkAdditionalData() instanceof RubyRemoteSdkAdditionalData;
  }

  @Nullable
  private Sdk getSelectedSdk() {
    TreePath path = mySdkTree.getSelectionPath();
    if (path == null) return null;
    Object lastPathComponent = path.getLastPathComponent();
    if (!(lastPathComponent instanceof RubySdkGemsConfigurableBase.SdkNode)) return null;
    return ((RubySdkGemsConfigurableBase.SdkNode)lastPathComponent).getSdk();
  }
}
