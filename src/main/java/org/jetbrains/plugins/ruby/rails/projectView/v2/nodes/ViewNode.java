/*
 * File node for a view file, created under the location mark "CONTROLLERS_SUBTREE" and sorted by
 * the VIEW sort information.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public class ViewNode extends FileNode {
    public ViewNode(@NotNull final Module module, @NotNull VirtualFile viewFile, final ViewSettings viewSettings) {
        super(module, viewFile, "CONTROLLERS_SUBTREE", viewSettings);
    }

    @Override
    public @NotNull
    SortInfo getSortInformation() {
        return SortInfo.VIEW;
    }

}
