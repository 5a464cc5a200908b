/*
 * Tree node for a channel class that reuses the generic class node but keeps only methods
 * resolving to a channel action, and reports its type name as "channel".
 */
package org.jetbrains.plugins.ruby.rails.projectView.v2.nodes;

import com.intellij.ide.projectView.ViewSettings;
import com.intellij.openapi.module.Module;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsChannel;
import org.jetbrains.plugins.ruby.rails.model.RailsChannelAction;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;

public class ChannelClassNode extends ClassNode {
  public ChannelClassNode(@NotNull Module module, @NotNull RailsChannel channel, ViewSettings viewSettings) {
    super(module, channel.getRClass(), "CHANNEL_IN_CHANNELS_SUBTREE", viewSettings);
  }

  @Nullable
  @Override
  protected MethodNode createNodeForMethod(Module module, RMethod rMethod, String parentLocationRootMark) {
    // A method with no channel action yields null, which makes the parent's child-building loop
    // skip both its node and its text range.
    final RailsChannelAction action = RailsChannelAction.fromMethod(rMethod);
    if (action != null) {
      return new ChannelActionNode(module, rMethod, getSettings());
    }
    return null;
  }

  @Override
  public String getNodeTypeName() {
    return "channel";
  }
}
