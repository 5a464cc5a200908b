/*
 * Wraps a Ruby container as a usage view group. Its text is the container's full nested name and
 * its icon includes visibility. Each query first checks that the container is still valid; an
 * invalid one yields empty text and no icon instead of reading the element.
 */
package org.jetbrains.plugins.ruby.ruby.lang.findUsages;

import com.intellij.openapi.util.Iconable;
import com.intellij.usages.UsageGroup;
import com.intellij.usages.UsageView;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * A usage view group of the usages inside one class, module or method, named by it.
 */
public class RubyContainerUsageGroup implements UsageGroup {
  @NotNull private final RContainer myContainer;

  public RubyContainerUsageGroup(@NotNull final RContainer container) {
    myContainer = container;
  }

  @Override
  @NotNull
  public String getText(@Nullable final UsageView usageView) {
    return myContainer.isValid() ? myContainer.getFQNWithNesting().getFullPath() : "";
  }

  @Override
  @Nullable
  public Icon getIcon() {
    return myContainer.isValid() ? myContainer.getIcon(Iconable.ICON_FLAG_VISIBILITY) : null;
  }

  @Override
  public boolean isValid() {
    return myContainer.isValid();
  }

  @Override
  public boolean equals(final Object o) {
    // Equality and the hash both go only through the container, so two groups made for one
    // container merge into one.
    return o instanceof RubyContainerUsageGroup && myContainer.equals(((RubyContainerUsageGroup)o).myContainer);
  }

  @Override
  public int hashCode() {
    return myContainer.hashCode();
  }
}
