/*
 * Callback interface receiving the VirtualFile that was just added to a file list.
 */
package org.jetbrains.plugins.ruby.jruby.warbler.model.toggle;

import com.intellij.openapi.vfs.VirtualFile;

import org.jetbrains.annotations.NotNull;

public interface ToggleFileListModelChangedListener {
    public void fileAdded(@NotNull VirtualFile file);
}
