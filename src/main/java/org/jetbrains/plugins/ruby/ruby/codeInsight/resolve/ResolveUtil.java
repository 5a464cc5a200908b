/*
 * Turns Ruby symbols and PSI references into resolve results and target element lists, and builds
 * fallback results by looking names up in the symbol name index. addVariants expands a symbol into
 * per-declaration SymbolPsiResolveResult entries chosen by getDeclarationsToShow; isReferenceTo,
 * multiResolve and resolveToSymbolWithCaching read such results back from references.
 * getTextBasedResults and addQualifiedTextBasedResults produce TextResolveResult lists from index
 * hits, filtered by variable kind or by qualified-name match. Both index paths give up quietly
 * when the index is not ready.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.IndexNotReadyException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.RailsUtil;
import org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2.ViewSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.RPsiPolyVariantReference;
import org.jetbrains.plugins.ruby.ruby.codeInsight.references.SymbolResolveResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.AttributeFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.CallableSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.MultiPsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.MultiSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.TypedSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.ClassModuleSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.findUsages.RubyUsageTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.lexer.RubyTokenTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.RNameUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RAliasMethodCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.RAliasStatementNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.references.RReferenceNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RConstantImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.variables.RIdentifierImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.references.RColonReference;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RGlobalVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.RPseudoConstant;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RClassVariable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RField;
import org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields.RInstanceVariable;

public class ResolveUtil {
  /**
   * Symbol types searched by container lookup in addQualifiedTextBasedResults: modules, classes
   * and constants plus method-like types.
   */
  private static final TypeSet TYPES = Types.MODULE_OR_CLASS_OR_CONSTANT.union(Types.METHODS_LIKE);

  /**
   * Read once from the registry when the class loads, defaulting to false; it sets the validity of
   * every container match found by addQualifiedTextBasedResults.
   */
  private static final boolean TEXT_BASED_FQN_MATCHES_ARE_VALID = Registry.is("ruby.resolve.enable.valid.implicit.fqn.match", false);

  private ResolveUtil() {
  }

  /**
   * Adds one result per declaration to show, each valid per isValidResult. With no declarations a
   * single SymbolResolveResult is added instead, and its validity comes from symbol.isSynthetic(),
   * not from isValidResult, so a non-synthetic symbol without declarations yields an invalid
   * result.
   */
  public static void addVariants(@NotNull List<? super SymbolResolveResult> list, @NotNull Symbol symbol, boolean isValidResult,
                                PsiElement invocationPoint) {
    final Collection<PsiElement> declarationsToShow = getDeclarationsToShow(symbol, invocationPoint);
    if (declarationsToShow.isEmpty()) {
      list.add(new SymbolResolveResult(symbol, symbol.isSynthetic()));
    } else {
      declarationsToShow.forEach(e -> list.add(new SymbolPsiResolveResult(e, symbol, isValidResult)));
    }
  }

  @NotNull
  public static Collection<PsiElement> getDeclarationsToShow(@NotNull Symbol symbol, PsiElement invocationPoint) {
    // This same-file check runs before the kind-based branches, so a non-synthetic method with any
    // declaration in the invocation's file is reduced to its primary element even when it has
    // declarations elsewhere.
    if (Types.METHODS.contains(symbol.getType()) && !symbol.isSynthetic() &&
        hasDeclarationInSameFileAsInvocationPoint(invocationPoint, symbol.getAllDeclarations(invocationPoint))) {
      // A method declared in the invocation's own file: show only the symbol's element
      return Collections.singletonList(symbol.getPsiElement());
    }
    // These symbol kinds show every declaration visible from the invocation point.
    if (symbol instanceof PsiElementSymbol || symbol instanceof ClassModuleSymbol || symbol instanceof MultiPsiElementSymbol) {
      return symbol.getAllDeclarations(invocationPoint);
    }
    else if (symbol instanceof MultiSymbol) {
      // A MultiSymbol is flattened by recursing into each member and concatenating, so each member
      // goes through the same-file rule on its own and duplicates between members are kept.
      List<PsiElement> declarations = new ArrayList<PsiElement>();
      for (Symbol s : ((MultiSymbol)symbol).getSymbols()) {
        declarations.addAll(getDeclarationsToShow(s, invocationPoint));
      }
      return declarations;
    }
    else if (Types.METHODS.contains(symbol.getType()) || symbol instanceof CallableSymbol) {
      PsiElement element = symbol.getPsiElement();
      return element != null ? Collections.singletonList(element) : Collections.emptyList();
    }
    return symbol.getAllDeclarations(invocationPoint);
  }

  /**
   * Reports whether ref points at element. A reference whose own element is the target never
   * counts, nor does a reference outside vendor pointing into vendor. For a poly-variant reference
   * every result of multiResolve(true) is checked in order; otherwise the single resolve() target
   * is compared.
   */
  public static boolean isReferenceTo(@NotNull PsiReference ref, PsiElement element) {
    PsiElement parent = ref.getElement();
    if (parent == element) return false;

    if (RailsUtil.isUnderVendor(element) && !RailsUtil.isUnderVendor(parent)) return false;

    PsiManager manager = element.getManager();

    if (ref instanceof PsiPolyVariantReference) {
      for (ResolveResult result : ((PsiPolyVariantReference)ref).multiResolve(true)) {
        PsiElement resultElement = result.getElement();
        if (manager.areElementsEquivalent(resultElement, element)) {
          // Stores TRUE for a text-based match and null for any other, so an earlier marker on the
          // same element is cleared rather than set to false.
          Boolean textBased = result instanceof TextResolveResult ? true : null;
          parent.putUserData(RubyUsageTypeProvider.TEXT_OCCURRENCE_KEY, textBased);
          return true;
        }
        else if (element instanceof RField && result instanceof SymbolResolveResult) {
          Symbol symbol = ((SymbolResolveResult)result).getSymbol();
          if (Types.ATTR_METHODS.contains(symbol.getType())) {
            if (symbol instanceof TypedSymbol) {
              if (symbol.getParentSymbol() instanceof ViewSymbol) {
                // Returning here ends the whole search, so later results of this reference are not
                // checked.
                if (RTypeUtil.getTypeFromTypedSymbol(null, symbol) == REmptyType.INSTANCE) return false;
              }
            }
            String symbolName = symbol.getName();
            String name = ((RField)element).getName();
            if (name != null && name.equals(symbolName) || (name + "=").equals(symbolName)) {
              return true;
            }
          }
        }
      }
    }
    else if (manager.areElementsEquivalent(ref.resolve(), element)) {
      return true;
    }
    return false;
  }

  @NotNull
  public static List<PsiElement> multiResolve(@Nullable PsiReference ref, boolean valid) {
    if (ref instanceof PsiPolyVariantReference) {
      ResolveResult[] results = ((PsiPolyVariantReference)ref).multiResolve(false);
      ArrayList<PsiElement> result = new ArrayList<PsiElement>(results.length);
      for (ResolveResult v : results) {
        if (valid || v.isValidResult()) {
          result.add(v.getElement());
        }
      }
      return result;
    }
    else {
      PsiElement res = ref != null ? ref.resolve() : null;
      return res != null ? Collections.singletonList(res) : Collections.emptyList();
    }
  }


  @Nullable
  public static Symbol resolveToSymbolWithCaching(@Nullable PsiReference psiReference, boolean acceptInvalidResults) {
    if (psiReference instanceof RPsiPolyVariantReference) {
      final RPsiPolyVariantReference reference = (RPsiPolyVariantReference)psiReference;
      final ResolveResult[] results = reference.multiResolve(false);

      for (ResolveResult result : results) {
        if (result instanceof SymbolResolveResult && (acceptInvalidResults || result.isValidResult())) {
          return ((SymbolResolveResult)result).getSymbol();
        }
      }
    }

    return null;
  }

  @Nullable
  public static Symbol resolveToSymbolWithCaching(@Nullable PsiReference psiReference) {
    // Accepts valid results only.
    return resolveToSymbolWithCaching(psiReference, false);
  }

  /**
   * Finds every indexed element with exactly this name across the project's full search scope and
   * wraps each kept one as an invalid TextResolveResult. Qualified references are rejected and
   * must go through addQualifiedTextBasedResults; an index that is not ready gives an empty list.
   */
  public static List<TextResolveResult> getTextBasedResults(@NotNull PsiElement element, @NotNull String name) {
    List<TextResolveResult> results = new ArrayList<TextResolveResult>();

    final Project project = element.getProject();

    if (element instanceof RColonReference) {
      throw new IllegalArgumentException("addQualifiedTextBasedResults should be called for " + element);
    }
    if (element instanceof RPseudoConstant && name.equals(RubyTokenTypes.kSUPER.toString())) {
      // Special case: nothing should be found for keyword super
      return Collections.emptyList();
    }

    Collection<RPsiElement> candidates;
    try {
      // Lets a cancelled operation stop before the index lookup.
      ProgressManager.checkCanceled();
      candidates = RubySymbolNameIndex.find(project, name, GlobalSearchScope.allScope(project));
    }
    catch (IndexNotReadyException e) {
      return Collections.emptyList();
    }

    for (RPsiElement candidate : candidates) {
      // A candidate is kept only when it agrees with element on each of four kinds: instance
      // variable, class variable, global variable and parameter-or-local. For example a
      // local-variable element skips a same-named method candidate, and a method-call element
      // skips a local-variable candidate.
      if ((element instanceof RInstanceVariable && !(candidate instanceof RInstanceVariable)) ||
          (!(element instanceof RInstanceVariable) && candidate instanceof RInstanceVariable) ||
          (element instanceof RClassVariable && !(candidate instanceof RClassVariable)) ||
          (!(element instanceof RClassVariable) && candidate instanceof RClassVariable) ||
          (element instanceof RGlobalVariable && !(candidate instanceof RGlobalVariable)) ||
          (!(element instanceof RGlobalVariable) && candidate instanceof RGlobalVariable) ||
          (RIdentifierImpl.isParameterOrLocalVariable(element) && !RIdentifierImpl.isParameterOrLocalVariable(candidate)) ||
          (RIdentifierImpl.isParameterOrLocalVariable(candidate) && !RIdentifierImpl.isParameterOrLocalVariable(element))) {
        continue;
      }

      // The target may be swapped for an attribute element by clarifyPsiTarget; text results made
      // here are always invalid.
      results.add(new TextResolveResult(clarifyPsiTarget(name, candidate), name, false));
    }

    return results;
  }

  /**
   * Builds a qualified name from qualifierText and name, then tries container lookup first. Any
   * container hits all go to validResults and the index search is skipped. Otherwise index
   * candidates are split into validResults and invalidResults by whether their parent container
   * matches the qualified name.
   */
  public static void addQualifiedTextBasedResults(@NotNull final Project project,
                                                  @NotNull String qualifierText,
                                                  @NotNull String name,
                                                  final List<? super SymbolResolveResult> validResults,
                                                  final List<? super SymbolResolveResult> invalidResults) {
    try {
      ProgressManager.checkCanceled();
      // A trailing ".new" (four characters) is dropped, so qualifier "Foo.new" contributes "Foo";
      // the text of token tCOLON2 and the name follow.
      final String fqn = (qualifierText.endsWith(".new") ? qualifierText.substring(0, qualifierText.length() - 4) : qualifierText) +
                         RubyTokenTypes.tCOLON2.toString() +
                         name;

      List<RContainer> collection = RubyFQNUtil.findContainersByFQN(project, TYPES, FQN.Builder.create(Collections.singletonList(fqn), true), null);
      if (!collection.isEmpty()) {
        for (RContainer container : collection) {
          validResults.add(new TextResolveResult(container, name, TEXT_BASED_FQN_MATCHES_ARE_VALID));
        }
        return;
      }

      Collection<RPsiElement> candidates = RubySymbolNameIndex.find(project, name, GlobalSearchScope.allScope(project));
      for (RPsiElement candidate : candidates) {
        // a name after a receiver is no variable: instance and class variables are indexed by their bare names
        if (RIdentifierImpl.isParameterOrLocalVariable(candidate) || candidate instanceof RInstanceVariable || candidate instanceof RClassVariable) continue;

        final TextResolveResult textResolveResult = new TextResolveResult(clarifyPsiTarget(name, candidate), name, false);

        final RContainer classModule = candidate.getParentContainer();
        // Each valid candidate whose parent's short name ends the qualifier text is inserted at
        // index 0, so among several such candidates the one found last comes first.
        if (RNameUtil.matchesFQN(fqn, qualifierText, classModule, name)) {
          if (classModule != null && qualifierText.endsWith(classModule.getFQN().getShortName())) {
            validResults.add(0, textResolveResult); // Prefer exactly same class if found.
          }
          else {
            validResults.add(textResolveResult);
          }
        }
        else {
          invalidResults.add(textResolveResult);
        }
      }
    }
    catch (IndexNotReadyException ignored) {
    }
  }

  @Nullable
  public static PsiElement resolvePsiMultiReference(PsiPolyVariantReference reference) {
    List<PsiElement> elements = multiResolve(reference, true);
    return elements.size() == 1 ? elements.get(0) : null;
  }

  /**
   * No reference is made for an element already under a reference, an alias's new name, a class,
   * module or method name, or a non-identifier assoc key.
   */
  public static boolean canCreateReference(@NotNull RPsiElement element) {
    return canCreateReferenceCommon(element) &&
           !RubyPsiUtil.isClassModuleOrMethodName(element) &&
           !RubyPsiUtil.isNotIdentifierAssocKey(element);
  }

  public static boolean canCreateReference(@NotNull RConstantImpl constant) {
    // Unlike the general overload, a constant naming a class or module still gets a reference when
    // it has a next sibling.
    return canCreateReferenceCommon(constant) && (!RubyPsiUtil.isClassModuleOrMethodName(constant) || constant.getNextSibling() != null);
  }

  // Transform for creator-method call to attribute fake element to distinguish attributes from method calls
  @NotNull
  private static RPsiElement clarifyPsiTarget(@NotNull String name, @NotNull RPsiElement candidate) {
    // Index lookups can return a call whose own name differs from the searched name; when that
    // call is a field constructor, the searched name denotes the attribute, so it is wrapped in an
    // AttributeFakePsiElement carrying that name.
    if (candidate instanceof RCall) {
      final RCall call = (RCall)candidate;

      final String callName = call.getName();
      if (!name.equals(callName) && RubyCallTypes.isFieldConstructor(call)) {
        return new AttributeFakePsiElement(name, call);
      }
    }

    return candidate;
  }

  private static boolean canCreateReferenceCommon(@NotNull RPsiElement element) {
    // True only when all three navigators find nothing.
    return RReferenceNavigator.getRRefenceOrTopReference(element) == null &&
           RAliasStatementNavigator.getAliasByNewName(element) == null &&
           RAliasMethodCallNavigator.getAliasMethodCallByNewName(element) == null;
  }

  /**
   * Files are compared with PsiManager equivalence; a null invocation point or an empty
   * declaration collection gives false.
   */
  private static boolean hasDeclarationInSameFileAsInvocationPoint(@Nullable PsiElement invocationPoint, @NotNull Collection<? extends PsiElement> allDeclarations) {
    if (invocationPoint == null) {
      return false;
    }
    PsiManager psiManager = invocationPoint.getManager();
    PsiFile invocationFile = invocationPoint.getContainingFile();
    return allDeclarations.stream()
      .anyMatch(psiElement -> psiManager.areElementsEquivalent(invocationFile, psiElement.getContainingFile()));
  }
}
