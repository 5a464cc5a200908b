/*
 * Tree node for a method under a channel class; it gives the shared action base a channel-specific
 * location mark and reports no view files.
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class ChannelActionNode extends ActionNode {

  public ChannelActionNode(@NotNull Module module, @NotNull RMethod rMethod, ViewSettings viewSettings) {
    super(module, rMethod, "ACTION_IN_CHANNELS_SUBTREE", viewSettings);
  }

  @Override
  protected List<VirtualFile> getViews(RMethod rMethod) {
    // Channel actions have no view templates here.
    return Collections.emptyList();
  }
}
