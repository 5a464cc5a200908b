/*
 * Supplies the title of the gutter tool tip for the other declarations of a class or module. The
 * base class lists them; this class only picks the "partial" message and fills it with the
 * container's name, or an empty string without one.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.lineMarkers;

import com.intellij.psi.PsiElement;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

/**
 * Lists the other declarations of the marked class or module.
 */
public class RubyPartialToolTipProvider extends RubyToolTipProvider {
  public RubyPartialToolTipProvider(@NotNull Collection<? extends PsiElement> elements) {
    super(elements);
  }

  @Override
  @NotNull
  protected String getMessageString(@Nullable RContainer container) {
    return RBundle.message("line.marker.tooltip.partial", container != null ? container.getName() : "");
  }
}
