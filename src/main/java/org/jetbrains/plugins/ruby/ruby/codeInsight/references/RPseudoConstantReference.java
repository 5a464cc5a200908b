/*
 * Resolves the pseudo-constants super and self, chosen by the text of the real context, to
 * symbols. For super inside a method, it searches for the first overridden method, lets registered
 * symbol providers claim it, and otherwise uses that method's own symbol. For self, it uses the
 * cached scope-context symbol. Any other text, or any step that finds nothing, yields the empty
 * result.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.RubySymbolProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.lang.search.overriden.RubySuperMethodsSearch;

public class RPseudoConstantReference extends RPsiPolyVariantReferenceBase {

  /**
   * The project argument is ignored and delegates to the two-argument constructor.
   */
  @Deprecated
  public RPseudoConstantReference(final Project project,
                                  final RPseudoConstant element,
                                  final RPsiElement realContext) {
    this(element, realContext);
  }

  public RPseudoConstantReference(@NotNull final RPseudoConstant element, @NotNull final RPsiElement realContext) {
    super(element, realContext);
  }

  @Override
  protected boolean isConstantReference() {
    // Marks the reference as method-style for the base class. resolveToSymbol is replaced here, so
    // that flag matters only to inherited code that still consults it.
    return false;
  }

  @Override
  @NotNull
  public SymbolResolveResult resolveToSymbol() {
    // Lets a cancelled resolve stop before the super-method search runs.
    ProgressManager.checkCanceled();
    String text = myRealContext.getText();

    if (RubyTokenTypes.kSUPER.toString().equals(text)) {
      final RContainer container = myRealContext.getParentContainer();
      assert container != null : "Container cannot be null here";
      // Outside a method, super has no method to override. Since the text is not self either,
      // control ends at the empty result.
      if (container instanceof RMethod) {
        final PsiElement method = RubySuperMethodsSearch.search((RMethod)container).findFirst();
        if (method != null) {
          // Providers are asked in extension-list order, and the first non-null result wins.
          for (RubySymbolProvider symbolProvider : RubySymbolProvider.EP_NAME.getExtensionList()) {
            final SymbolResolveResult symbolResolveResult = symbolProvider.processSuperMethod(method);
            if (symbolResolveResult != null) {
              return symbolResolveResult;
            }

          }
          // If no provider claimed it and the super method is not an RMethod, nothing more is
          // tried and the empty result follows.
          if (method instanceof RMethod) {
            return SymbolResolveResult.create(SymbolUtil.getSymbolByContainer((RMethod)method));
          }

        }
      }
    }
    if (RubyTokenTypes.kSELF.toString().equals(text)) {
      final Symbol scopeContext = SymbolUtil.getScopeContextWithCaching(myRealContext);
      if (scopeContext != null) {
        return SymbolResolveResult.create(scopeContext);
      }
    }
    return SymbolResolveResult.EMPTY_RESULT;
  }

  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    // Rename leaves the keyword untouched and returns the same element.
    return myElement;
  }
}
