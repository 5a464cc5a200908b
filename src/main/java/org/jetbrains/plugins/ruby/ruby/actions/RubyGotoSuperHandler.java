/*
 * Go to Super for Ruby files. isValidFor and invoke share one lookup, findElementAndSymbol, which
 * finds the innermost method, class or module at the caret and its symbol. For a method, invoke
 * asks RubySuperMethodsSearch for the first super method; for a class or module, it asks the class
 * symbol for its superclass. It navigates only when the target can be navigated to, and in every
 * other case does nothing.
 */
package org.jetbrains.plugins.ruby.ruby.actions;

import com.intellij.lang.LanguageCodeInsightActionHandler;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.pom.Navigatable;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.search.overriden.RubySuperMethodsSearch;

/**
 * Go to Super: from a method to the method it overrides, from a class to its superclass.
 */
public class RubyGotoSuperHandler implements LanguageCodeInsightActionHandler {
  @Override
  public boolean isValidFor(Editor editor, PsiFile file) {
    // The action is offered only where invoke would find an element and a symbol.
    return file instanceof RFile && findElementAndSymbol(editor, file, false) != null;
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    Pair<PsiElement, Symbol> pair = findElementAndSymbol(editor, file, false);
    if (pair == null) return;
    PsiElement target = null;
    // The innermost container wins, so a caret inside a method of a class goes to the super
    // method, not the superclass.
    if (pair.first instanceof RMethod) {
      target = RubySuperMethodsSearch.search((RMethod)pair.first).findFirst();
    }
    else if (pair.second instanceof ClassModuleSymbol) {
      // The container is passed along with its symbol when asking for the superclass.
      Symbol superClass = ((ClassModuleSymbol)pair.second).getSuperClassSymbol(pair.first);
      target = superClass != null ? superClass.getPsiElement() : null;
    }
    // A null target fails instanceof, so nothing happens when no super element is found.
    if (target instanceof Navigatable && ((Navigatable)target).canNavigate()) {
      ((Navigatable)target).navigate(true);
    }
  }

  /**
   * The class or module at the caret (and, unless only those are wanted, the method) with its
   * symbol; null when the caret is in none or it has no symbol.
   */
  @Nullable
  public static Pair<PsiElement, Symbol> findElementAndSymbol(@NotNull Editor editor, @NotNull PsiFile file, boolean classOrModuleOnly) {
    int offset = editor.getCaretModel().getOffset();
    PsiElement element = file.findElementAt(offset);
    // At the end of the file no element lies at the caret offset, so the element just before it is
    // used, such as a final "end".
    if (element == null && offset > 0) element = file.findElementAt(offset - 1);
    RContainer container = classOrModuleOnly
                           ? PsiTreeUtil.getParentOfType(element, RClass.class, RModule.class)
                           : PsiTreeUtil.getParentOfType(element, RMethod.class, RClass.class, RModule.class);
    if (container == null) return null;
    Symbol symbol = SymbolUtil.getSymbolByContainer(container);
    // A container without a symbol gives null, as does no container at all.
    return symbol != null ? Pair.<PsiElement, Symbol>create(container, symbol) : null;
  }
}
