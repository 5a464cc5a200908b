/*
 * File-list toggle whose label comes from the warbler.dialog.toggle.web.inf.config bundle message
 * and whose icon is the web node icon; all toggling behavior is inherited and acts on the given
 * tree and model.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.actions;

import com.intellij.icons.AllIcons;
import com.intellij.ui.treeStructure.Tree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.jruby.warbler.model.toggle.ToggleFileListModel;

public class ToggleWebInfConfigAction extends ToggleFileListAction {
    public ToggleWebInfConfigAction(@NotNull final Tree tree,
                                    @NotNull final ToggleFileListModel model) {
        super(tree, model, RBundle.message("warbler.dialog.toggle.web.inf.config"), AllIcons.Nodes.PpWeb);
    }
}
