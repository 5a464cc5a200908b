/*
 * Adds a button to the SDK tree that edits path mappings for the selected remote Ruby SDK. A
 * RemoteMappingsHolder, tied to the button, decides visibility and enabled state through the
 * overridden callbacks. A tree selection listener feeds the holder the selected SDK's id and
 * remote data, or clears it and hides the button. When the holder reports empty mapping text,
 * myIsEmpty is set, and updateButton then shows a warning-decorated icon.
 */
package org.jetbrains.plugins.ruby.remote;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.Disposable;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.ui.AnActionButton;
import com.intellij.ui.LayeredIcon;
import com.intellij.ui.treeStructure.Tree;
import com.intellij.util.Consumer;
import com.jetbrains.plugins.remotesdk.ui.RemoteMappingsHolder;

import javax.swing.Icon;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.ui.RubySdkGemsConfigurableBase;

public class RubyEditPathMappingsActionProvider extends RubySdkCustomActionProvider {

  private static final Logger LOG = Logger.getInstance(RubyRemoteInterpreterManagerImpl.class);

  @Override
  public AnActionButton createAction(@NotNull Project project,
                                     @NotNull Tree sdkTree,
                                     @NotNull Disposable disposable) {
    return new RubyEditPathMappingsAction(project, sdkTree);
  }

  private static class RubyEditPathMappingsAction extends AnActionButton {

    private final static Icon myDefaultIcon = AllIcons.Vcs.Folders;
    private final static Icon myProblemIcon = new LayeredIcon(
      AllIcons.Vcs.Folders,
      AllIcons.General.WarningDecorator
    );

    private final RemoteMappingsHolder myMappingsHolder;
    /**
     * Written from the holder's updatePresentation callback and read in updateButton; volatile
     * makes the latest write visible to the reader.
     */
    private volatile boolean myIsEmpty;

    RubyEditPathMappingsAction(@NotNull Project project, @NotNull Tree sdkTree) {
      super("Edit Path Mappings", myDefaultIcon);

      // Mapping evaluation errors are only logged at debug level, and empty messages are dropped.
      var errorConsumer = new Consumer<String>() {
        @Override
        public void consume(String text) {
          if (StringUtil.isNotEmpty(text)) {
            LOG.debug("Can not evaluate path mappings due to: " + text );
          }
        }
      };

      myMappingsHolder = new RemoteMappingsHolder(project, "ruby", errorConsumer) {
        // The holder's text and tooltip are not shown; the button conveys state only through its
        // icon.
        @Override
        protected void setToolTipText(String toolTipText) {}

        @Override
        protected void updatePresentation(@Nullable String text) {
          setIsEmpty((StringUtil.isEmpty(text)));
        }

        @Override
        protected String getPresentation() {
          return "";
        }

        @Override
        protected void setVisible(boolean visible) {
          RubyEditPathMappingsAction.this.setVisible(visible);
        }

        @Override
        protected void setEnabled(boolean enabled) {
          RubyEditPathMappingsAction.this.setEnabled(enabled);
        }
      };

      sdkTree.addTreeSelectionListener(new TreeSelectionListener() {
        @Override
        public void valueChanged(TreeSelectionEvent e) {
          // A node that is not an SDK, or an SDK without remote Ruby data, falls through to the
          // clear-and-hide path below. The return skips that path for remote SDKs.
          Sdk newSdk = RubySdkGemsConfigurableBase.getSdkByPath(e.getPath());
          if (newSdk != null) {
            SdkAdditionalData data = newSdk.getSdkAdditionalData();
            if (data instanceof RubyRemoteSdkAdditionalData) {
              RubyRemoteSdkAdditionalData remoteData = (RubyRemoteSdkAdditionalData)data;
              myMappingsHolder.updateServerId(remoteData.getSdkId(), remoteData);
              return;
            }
          }
          myMappingsHolder.clearAndShowDisabled(null, null);
          setVisible(false);
        }
      });
    }

    private void setIsEmpty(boolean isEmpty) {
      myIsEmpty = isEmpty;
    }

    @Override
    public void updateButton(@NotNull AnActionEvent e) {
      super.updateButton(e);
      // Empty mappings text, including text cleared for a non-remote selection, gives the warning
      // icon; otherwise the plain folder icon is used.
      e.getPresentation().setIcon(
        myIsEmpty
        ? myProblemIcon
        : myDefaultIcon
      );
    }

    @Override
    public void actionPerformed(@NotNull AnActionEvent event) {
      myMappingsHolder.editPathMappings();
    }

  }
}
