/*
 * Reference over an option's whole text that resolves to nothing but offers completion variants.
 * The variants depend on the Ruby SDK of the element's module. If that SDK has a gemset named
 * "global", only "-global" is offered; otherwise both "global" and "-global" are offered.
 */
package org.jetbrains.plugins.ruby.version.management.rbenv.gemsets;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.RModuleUtil;

class RbenvOptionReference extends PsiReferenceBase<PsiElement> {
  RbenvOptionReference(final PsiElement element) {
    // The range covers the entire element text; for example, a text length of 7 gives the range
    // (0, 7).
    super(element, TextRange.create(0, element.getTextLength()));
  }

  @Nullable
  @Override
  public PsiElement resolve() {
    // This reference never resolves to a target; it is used only for its variants.
    return null;
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    final Module module = ModuleUtilCore.findModuleForPsiElement(myElement);
    final Sdk sdk = RModuleUtil.getInstance().findRubySdkForModule(module);
    // When no SDK is found, the check fails and the else branch offers both variants.
    if (sdk != null && RbenvGemsetManager.hasGemset(sdk, "global")) {
      return new String[]{"-global"};
    }
    else {
      return new String[]{"global", "-global"};
    }
  }
}
