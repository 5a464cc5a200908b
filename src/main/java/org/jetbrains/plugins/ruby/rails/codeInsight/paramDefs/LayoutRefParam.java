/*
 * Handles layout arguments. A symbol argument names a controller method, so completion and
 * resolution are delegated to a private-method reference on ActionController::Base. Any other
 * argument is treated as a view path, with the view root narrowed to its layouts subdirectory.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.rails.inspections.paramdefs.InspectionResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.LookupItemType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.RubyCallArgumentContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;

public class LayoutRefParam extends ViewRefParam {

  /**
   * Shared by completion and resolution so both treat symbol arguments the same way.
   */
  private final MethodRefParam methodRef = new MethodRefParam("ActionController::Base", Visibility.PRIVATE, LookupItemType.Symbol);

  @Override
  public InspectionResult warningInspection(RubyCallArgumentContext context, RPsiElement element) {
    // The layout-specific message includes the element's text presentation.
    String message = RBundle.message("inspection.paramdef.layout.warning", ParamDef.getTextPresentationForPsiElement(element));
    return InspectionResult.createWarningResult(element, message);
  }

  @Override
  public void processAllVariants(@NotNull RubyCallArgumentContext context, @NotNull Consumer<LookupElement> elementsConsumer) {
    // The argument's own PSI type picks the branch, so a symbol and a string with the same text
    // can reach different targets.
    if (context.getArgumentElement() instanceof RSymbol) {
      methodRef.processVariants(context, elementsConsumer);
    }
    else {
      super.processAllVariants(context, elementsConsumer);
    }
  }

  @Override
  protected VirtualFile viewRoot(RubyCallArgumentContext context) {
    VirtualFile root = super.viewRoot(context);
    // Returns null when the view root is missing or has no layouts child, which leaves the
    // inherited view lookup without a root.
    return root != null ? root.findChild("layouts") : null;
  }

  @Override
  @Nullable
  public PsiElement resolveReference(@NotNull RubyCallArgumentContext context) {
    // Mirrors the branch in processAllVariants so that resolution agrees with the completion
    // source.
    if (context.getArgumentElement() instanceof RSymbol) {
      return methodRef.resolveReference(context);
    }
    return super.resolveReference(context);
  }
}
