/*
 * Changes symbol resolution for Ruby code in files that SinatraUtil treats as Sinatra app files.
 * For such a file inside a module, access is class-private and the symbol scope is the
 * Sinatra::Base class. Both methods first find the covering Ruby PSI element and its module, and
 * they do nothing special when either is missing.
 */
package org.jetbrains.plugins.ruby.sinatra;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProviderBase;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;

public class SinatraSymbolProvider extends RubySymbolProviderBase {
  @Override
  public Context getAccessContext(@NotNull final PsiElement element) {
    final RPsiElement rPsiElement = RubyPsiUtil.getCoveringRPsiElement(element);
    // An element outside any module, or with no covering Ruby element, skips the Sinatra check and
    // gets the base class's context.
    final Module module = rPsiElement != null ? ModuleUtilCore.findModuleForPsiElement(rPsiElement) : null;
    if (module != null) {
      final PsiFile file = rPsiElement.getContainingFile();
      if (SinatraUtil.isSinatraAppFile(file)) {
        return Context.CLASS_PRIVATE;
      }
    }

    return super.getAccessContext(element);
  }

  @Override
  public Symbol getSymbolScope(@NotNull final PsiElement element) {
    final RPsiElement rPsiElement = RubyPsiUtil.getCoveringRPsiElement(element);
    final Module module = rPsiElement != null ? ModuleUtilCore.findModuleForPsiElement(rPsiElement) : null;
    // Unlike getAccessContext, this never falls back to the superclass; anything outside a Sinatra
    // app file gets null.
    if (module == null) return null;

    final PsiFile file = rPsiElement.getContainingFile();
    if (SinatraUtil.isSinatraAppFile(file)) {
      // Code in an app file resolves as if it were written inside Sinatra::Base. The lookup can
      // still return null if that class is not found in the project.
      return SymbolUtil.findConstantByFQN(element.getProject(), Type.CLASS, "Sinatra::Base", null);
    }

    return null;
  }
}
