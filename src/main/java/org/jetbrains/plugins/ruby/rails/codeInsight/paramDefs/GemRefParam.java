/*
 * Delegates resolution and completion of a gem-name argument to GemReference, built from the call
 * and the argument element.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.gem.GemReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;

public class GemRefParam extends ParamDefBase {

  /**
   * A fresh GemReference is built on every call; no state is kept between lookups.
   */
  public @Nullable PsiElement resolveReference(@NotNull final RubyCallArgumentContext context) {
    return new GemReference(context.getCall(), context.getArgumentElement()).resolve();
  }

  public void processAllVariants(@NotNull final RubyCallArgumentContext context,
                                 @NotNull final Consumer<LookupElement> elementsConsumer) {
    new GemReference(context.getCall(), context.getArgumentElement()).processCompletions(elementsConsumer);
  }

  /**
   * Always false, so arguments of this kind are never reported by the parameter inspection.
   */
  @Override
  protected boolean inspectionEnabledFor(RubyCallArgumentContext context){
    return false;
  }
}
