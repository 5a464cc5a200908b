/*
 * Reference from a Ruby field node that resolves among fields and attributes, preferring a
 * matching attribute writer over a plain instance field. Usage matching tries the parent check
 * first, then the resolved symbol's declarations, then identical text, and flags the last case as
 * a text occurrence. Completion ignores the passed filter and context and lists fields through
 * ReferenceCompletionUtil.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.Consumer;

import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.ReferenceCompletionUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.lang.findUsages.RubyUsageTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;

public class RFieldReference extends RNamedReference {

  @Deprecated
  public RFieldReference(Project project, RField element, RPsiElement realContext) {
    this(element, realContext);
  }

  public RFieldReference(@NotNull RField element, @NotNull RPsiElement realContext) {
    super(element, realContext);
  }


  protected boolean isConstantReference() {
    return false;
  }

  @NotNull
  @Override
  public SymbolResolveResult resolveToSymbol() {
    // Lets the platform abort a cancelled resolve before any lookup work.
    ProgressManager.checkCanceled();
    Symbol symbol = resolveToSymbol(getName(), Types.FIELDS_OR_ATTRS);
    // an instance field with a matching attribute writer resolves to the writer
    if (symbol != null && symbol.getType().equals(Type.INSTANCE_FIELD)) {
      // For a name x the writer lookup uses x=, and a hit replaces the field symbol.
      Symbol possibleWriter = resolveToSymbol(getName() + "=", Types.FIELDS_OR_ATTRS);
      if (possibleWriter != null) {
        symbol = possibleWriter;
      }
    }
    // With no symbol found, returns the shared empty result.
    return symbol != null ? SymbolResolveResult.create(symbol) : SymbolResolveResult.EMPTY_RESULT;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    if (super.isReferenceTo(element)) {
      return true;
    }
    else {
      // Resolves again without writer substitution, so the field's own declarations are compared
      // by identity with the candidate.
      final Symbol symbol = resolveToSymbol(getName(), Types.FIELDS_OR_ATTRS);
      if (symbol != null) {
        for (PsiElement e : symbol.getAllDeclarations(getElement())) {
          if (e == element) {
            return true;
          }
        }
      }
      // Equal text is the last fallback, and the TEXT_OCCURRENCE_KEY flag records that the match
      // was only textual.
      if (myElement.getText().equals(element.getText())) {
        myElement.putUserData(RubyUsageTypeProvider.TEXT_OCCURRENCE_KEY, true);
        return true;
      }
    }
    return false;
  }

  @Override
  protected void addCompletionVariants(@NotNull Predicate<Symbol> filter,
                                       Context context,
                                       @NotNull Consumer<LookupElement> elementConsumer) {
    // All candidates come from the element's field completion, whatever filter is passed.
    ReferenceCompletionUtil.collectFieldsCompletion(getElement(), elementConsumer);
  }
}
