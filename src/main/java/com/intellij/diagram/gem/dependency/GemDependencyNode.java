/*
 * Wraps one GemInfo as a diagram node and uses the gem's name as its tooltip. Module and
 * environment nodes, which are DummyGemInfo, get the Ruby icon, while real gems get the RubyGems
 * icon.
 */
package com.intellij.diagram.gem.dependency;

import com.intellij.diagram.DiagramNodeBase;

import icons.RubyIcons;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemInfo;

public class GemDependencyNode extends DiagramNodeBase<GemInfo> {

  private final GemInfo myGemInfo;

  public GemDependencyNode(@NotNull final GemInfo gemInfo) {
    // The provider comes from a lookup by ID and is null if none is registered.
    super(GemDependencyDiagramProvider.getInstance());
    myGemInfo = gemInfo;
  }

  @Nullable
  public String getTooltip() {
    return myGemInfo.getName();
  }

  @Nullable
  public Icon getIcon() {
    final GemInfo gem = getIdentifyingElement();
    if (gem instanceof DummyGemInfo) {
      return RubyIcons.Ruby.Ruby;
    }
    return RubyIcons.Ruby.Rubygems;
  }

  @NotNull
  public GemInfo getIdentifyingElement() {
    return myGemInfo;
  }
}
