/*
 * Extends the platform find-usages handler for Ruby so a search can also report symbol literals
 * and hash keys spelled like the target, other declarations of a class or module found by its
 * fully qualified name, and methods the target overrides or is overridden by. The dialog and the
 * search both take the project-wide RubyFindUsagesOptions. processElementUsages runs the standard
 * search first, then the symbol and hash-key word search, then the declaration passes. The word
 * search passes each text hit to MySymbolProcessor, which turns symbols and hash keys into usages,
 * while declarations are reported as usages over their name only.
 */
package org.jetbrains.plugins.ruby.ruby.lang.search;

import com.intellij.find.findUsages.AbstractFindUsagesDialog;
import com.intellij.find.findUsages.FindUsagesHandler;
import com.intellij.find.findUsages.FindUsagesOptions;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.application.ReadAction;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.PsiSearchHelper;
import com.intellij.psi.search.RequestResultProcessor;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.search.UsageSearchContext;
import com.intellij.usageView.UsageInfo;
import com.intellij.util.CommonProcessors;
import com.intellij.util.ObjectUtils;
import com.intellij.util.Processor;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.AttributeFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.RSymbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.ruby19.RAssocKey;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RIdentifier;

public class RubyFindUsagesHandler extends FindUsagesHandler {

  protected RubyFindUsagesHandler(PsiElement psiElement) {
    super(psiElement);
  }

  @Override
  @NotNull
  public RubyFindUsagesOptions getFindUsagesOptions(@Nullable final DataContext dataContext) {
    // Every handler gets the same per-project service instance, so a flag set in the dialog is the
    // one the search reads; the data context is not used.
    return RubyFindUsagesOptions.getInstance(getProject());
  }

  @NotNull
  @Override
  public AbstractFindUsagesDialog getFindUsagesDialog(boolean isSingleFile, boolean toShowInNewTab, boolean mustOpenInNewTab) {
    // Local variables and parameters get the default dialog, because the symbol and hash-key
    // option does not apply to them.
    if (isSearchForSymbolsOrHashKeysAvailable(getPsiElement())) {
      return new RubyFindUsagesDialog(getPsiElement(), getProject(), getFindUsagesOptions(null), toShowInNewTab, mustOpenInNewTab, isSingleFile, this);
    }
    return super.getFindUsagesDialog(isSingleFile, toShowInNewTab, mustOpenInNewTab);
  }

  @Override
  @NotNull
  public PsiElement[] getPrimaryElements() {
    // When the element sits inside a call argument, the call supplies the actual targets; fake
    // attribute elements are dropped, and an empty result falls back to the default primary
    // elements.
    final RCall call = RubyPsiUtil.getCoveringRCall(getPsiElement());
    if (call != null) {
      final CommonProcessors.CollectProcessor<PsiElement> collector = new CommonProcessors.CollectProcessor<>();
      RubyCallTypes.processElementsAtArgument(call, getPsiElement(), null, collector);
      final PsiElement[] elements = collector.getResults().stream().filter(e -> !(e instanceof AttributeFakePsiElement)).toArray(PsiElement[]::new);
      if (elements.length > 0) {
        return elements;
      }
    }
    
    return super.getPrimaryElements();
  }

  /**
   * Any element that is not an RIdentifier qualifies; an identifier qualifies only when it is
   * neither a local variable nor a parameter.
   */
  public boolean isSearchForSymbolsOrHashKeysAvailable(@NotNull final PsiElement element) {
    final RIdentifier identifier = ObjectUtils.tryCast(element, RIdentifier.class);
    return identifier == null || !identifier.isLocalVariable() && !identifier.isParameter();
  }

  @Override
  public boolean processElementUsages(@NotNull final PsiElement element, @NotNull Processor<UsageInfo> processor, @NotNull final FindUsagesOptions options) {
    // A false result from the standard search means the consumer asked to stop, so nothing after
    // it runs.
    if (!super.processElementUsages(element, processor, options)) return false;
    processElementSymbolsOrHashKeys(element, processor, options);

    // The extra declarations count as usages only when plain usages were requested.
    if (!options.isUsages) return true;
    // Walking the PSI needs read access, so both declaration passes run in one read action, and a
    // false return from either stops the search.
    return ReadAction.compute(() -> {
      if (element instanceof RClass || element instanceof RModule) {
        // For a class or module, the partial declarations found by its fully qualified name are
        // each reported over their name.
        for (PsiElement declaration : RubyFQNUtil.getFQNBasedPartialDeclarations((RContainer)element, false, element)) {
          if (!processClassOrModulePartialDeclaration(declaration, processor)) return false;
        }
      }

      if (element instanceof RMethod) {
        // Methods this one overrides are reported first, then the elements that override it.
        for (PsiElement declaration : RubyOverrideImplementUtil.getOverriddenMethods((RMethod)element)) {
          if (!processMethodDeclaration(declaration, processor)) return false;
        }
        for (PsiElement declaration : RubyOverrideImplementUtil.getOverridingElements((RMethod)element)) {
          if (!processMethodDeclaration(declaration, processor)) return false;
        }
      }
      return true;
    });
  }

  @NotNull
  protected SearchScope getEffectiveUseScope(@NotNull PsiElement element, @NotNull final FindUsagesOptions options) {
    // Narrows the scope the user chose to the scope in which the element can be used at all.
    return options.searchScope.intersectWith(
      PsiSearchHelper.getInstance(getProject()).getUseScope(element));
  }

  private void processElementSymbolsOrHashKeys(@NotNull final PsiElement element, @NotNull final Processor<? super UsageInfo> processor, @NotNull final FindUsagesOptions options) {
    // The word search is skipped for local variables and parameters, for options that are not
    // RubyFindUsagesOptions, and when the symbol option is off.
    if (!ReadAction.compute(() -> isSearchForSymbolsOrHashKeysAvailable(element))) return;
    if (!(options instanceof RubyFindUsagesOptions) || !((RubyFindUsagesOptions)options).isFindSymbolsOrHashKeys()) return;

    final SearchScope searchScope = ReadAction.compute(() -> getEffectiveUseScope(element, options));
    // A null list of strings becomes an empty one, so nothing is searched.
    final Collection<String> words = ReadAction.compute(() -> ObjectUtils.coalesce(getStringsToSearch(element), Collections.emptyList()));
    for (String word : words) {
      // Each word is searched as a case-sensitive occurrence in code; MySymbolProcessor decides
      // which hits become usages.
      options.fastTrack.searchWord(word, searchScope, UsageSearchContext.IN_CODE, true, element, new MySymbolProcessor(element, processor));
    }
  }

  /**
   * Reports a class or module declaration over its name as a non-text usage; other kinds, or a
   * declaration without a name, are skipped and the search goes on.
   */
  private static boolean processClassOrModulePartialDeclaration(final PsiElement declaration, final Processor<UsageInfo> processor) {
    PsiElement nameElement = null;
    if (declaration instanceof RClass) {
      nameElement = ((RClass)declaration).getClassName();
    } else if (declaration instanceof RModule) {
      nameElement = ((RModule)declaration).getModuleName();
    }

    if (nameElement == null) return true;
    // The range is relative to the declaration's start: a declaration at offset 100 whose name
    // starts at 106 with length 3 gives the range 6 to 9.
    int start = nameElement.getTextOffset() - RubyPsiUtil.getOriginalTextOffset(declaration);
    int end = start + nameElement.getTextLength();

    return processor.process(new UsageInfo(declaration, start, end, false));
  }

  /**
   * Works like the class case but for RMethod names; anything else is skipped by returning true.
   */
  private static boolean processMethodDeclaration(final PsiElement declaration, final Processor<UsageInfo> processor) {
    PsiElement nameElement = null;
    if (declaration instanceof RMethod) {
      nameElement = ((RMethod)declaration).getMethodName();
    }

    if (nameElement == null) return true;
    int start = nameElement.getTextOffset() - RubyPsiUtil.getOriginalTextOffset(declaration);
    int end = start + nameElement.getTextLength();

    return processor.process(new UsageInfo(declaration, start, end, false));
  }

  /**
   * Turns word hits into usages for symbols and hash keys; every other hit is ignored and the
   * search continues.
   */
  private static class MySymbolProcessor extends RequestResultProcessor {
    private final PsiElement myElement;
    private final Processor<? super UsageInfo> myProcessor;

    private MySymbolProcessor(@NotNull PsiElement element, @NotNull Processor<? super UsageInfo> processor) {
      super(element);
      myElement = element;
      myProcessor = processor;
    }

    @Override
    public boolean processTextOccurrence(@NotNull PsiElement element, int offsetInElement, @NotNull Processor<? super PsiReference> consumer) {
      // A hit on the target element itself is skipped.
      if (myElement.getManager().areElementsEquivalent(myElement, element)) return true;

      if (element instanceof RSymbol) {
        // the usage range skips the leading ':' of the symbol
        return myProcessor .process(new UsageInfo(element, 1, element.getTextLength(), false));
      }
      else if (element instanceof RAssocKey) {
        // A hash key is reported over its whole text.
        return myProcessor.process(new UsageInfo(element, 0, element.getTextLength(), false));
      }

      return true;
    }
  }
}
