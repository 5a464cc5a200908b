/*
 * Resolves a Ruby global variable reference by looking up its source text in a symbol-name index
 * over the whole project scope, and supplies completion variants for global variables.
 * resolveToSymbol wraps a single hit as a one-element symbol and several hits as a multi-element
 * symbol, both typed as a global variable. Completion walks every element stored in the resolution
 * index under the globals key, prefixes each name with "$", and drops repeated names.
 * isReferenceTo accepts any global variable with the same name and otherwise defers to the parent
 * check.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.MultiPsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.TopLevelSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.types.RGlobalVariableStubElementType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.presentation.SymbolLookupUtil;

public class RGlobalVariableReference extends RNamedReference {
  @Deprecated
  public RGlobalVariableReference(Project project, RGlobalVariable element, RPsiElement realContext) {
    // The project argument is ignored; the project is later obtained through getProject().
    this(element, realContext);
  }

  public RGlobalVariableReference(@NotNull RGlobalVariable element, @NotNull RPsiElement realContext) {
    super(element, realContext);
  }

  @NotNull
  @Override
  public SymbolResolveResult resolveToSymbol() {
    // Throws ProcessCanceledException when the current progress was cancelled, so the index query
    // below is not started for nothing.
    ProgressManager.checkCanceled();
    // The full source text of the reference, not getName(), serves both as the index key and as
    // the resulting symbol's name.
    String elementText = myElement.getText();
    Collection<RPsiElement> elements =
        RubySymbolNameIndex.find(getProject(), elementText, GlobalSearchScope.allScope(getProject()));
    if (elements.isEmpty()) return SymbolResolveResult.EMPTY_RESULT;
    // With one hit, for example a single assignment to $debug, the result is a PsiElementSymbol
    // whose parent is a TopLevelSymbol for that element; with two assignments in different files
    // it is one MultiPsiElementSymbol holding both.
    return SymbolResolveResult.create(
        elements.size() == 1
            ? new PsiElementSymbol(elements.iterator().next(), elementText, Type.GLOBAL_VARIABLE, new TopLevelSymbol(getProject(), elements.iterator().next()))
            : new MultiPsiElementSymbol(getProject(), elements, elementText, Type.GLOBAL_VARIABLE));
  }

  @Override
  protected boolean isConstantReference() {
    return false;
  }

  @Override
  public void addCompletions(@NotNull CompletionParameters parameters,
                             ProcessingContext context,
                             @NotNull CompletionResultSet result) {
    addGlobalVariableCompletions(getProject(), result);
  }

  /**
   * Static so that completion for globals can be added without a reference instance.
   */
  public static void addGlobalVariableCompletions(@NotNull final Project project, @NotNull final CompletionResultSet result) {
    // Names already offered; a global assigned in several places yields several index entries but
    // only one lookup item.
    final Set<String> lookups = new HashSet<String>();
    RubyResolutionIndex.processAll(
        project,
        RGlobalVariableStubElementType.GLOBALS_FAKE_FQN,
        GlobalSearchScope.allScope(project),
        new Processor<RPsiElement>() {
          @Override
          public boolean process(RPsiElement element) {
            // Names are prefixed with "$" so the lookup string has the same form as a global
            // variable in Ruby source.
            String name = "$" + element.getName();
            LookupElement lookup =
                SymbolLookupUtil.createLookupItemBySymbol(new PsiElementSymbol<PsiElement>(element, name, Type.GLOBAL_VARIABLE, new TopLevelSymbol(project, element)), null, null, name, true, false, false);
            // The lookup factory may return null; a name is recorded only once a lookup was
            // actually added, so a later element with the same name can still supply one.
            if (lookup != null && !lookups.contains(name)) {
              lookups.add(name);
              result.addElement(lookup);
            }
            // Returning true keeps the index walk going over every entry.
            return true;
          }
        }
    );
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    // Matches by name alone, so every global with the same name in any file counts;
    // StringUtils.equals treats two null names as equal and null against a non-null name as
    // different.
    if (element instanceof RGlobalVariable) {
      final RGlobalVariable global = (RGlobalVariable) element;
      return StringUtils.equals(getName(), global.getName());
    }
    return super.isReferenceTo(element);
  }
}
