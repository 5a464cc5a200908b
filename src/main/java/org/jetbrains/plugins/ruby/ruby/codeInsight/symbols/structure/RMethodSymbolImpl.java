/*
 * Represents a Ruby method declaration as a symbol in the structure tree, backed by its RMethod
 * PSI element. Visibility is worked out on first request and kept in a field. Annotation data and
 * YARD tags are cached on the PSI element; when the method has none of its own, they are borrowed
 * from overridden methods whose argument lists match exactly. The parent symbol is the one passed
 * to the constructor, or else one derived from the enclosing namespace or file. The method's FQN
 * appends ".name" to that parent's nested FQN, and getAllDeclarations looks up containers by that
 * FQN.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.CachedValueProvider;
import com.intellij.psi.util.CachedValuesManager;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyFQNUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.RubyOverrideImplementUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.AnnotationsHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.MethodAnnotationData;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.YARDMethodData;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.signature.RSignature;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyPsiUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RCommandArgumentListImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RMethodSymbolImpl extends PsiElementSymbol<PsiElement> implements RMethodSymbol {

  /**
   * Filled in by getVisibility on its first call and null before that, so toString prints "null"
   * if it runs before any getVisibility call.
   */
  private Visibility myVisibility;

  public RMethodSymbolImpl(@NotNull RMethod rMethod, @Nullable Symbol parent) {
    super(rMethod, rMethod.getName(), rMethod.getSymbolType(), parent);
  }

  @NotNull
  @Override
  public List<? extends RMethodSymbol> getSyntheticOverloads() {
    final PsiElement declaration = getPsiElement();
    if (declaration instanceof RMethod) {
      // Each YARD overload signature becomes its own symbol bound to this same declaration; a
      // missing annotation, YARD data or overload list at any step yields an empty list.
      return Optional.ofNullable(this.getAnnotationData())
        .map(MethodAnnotationData::getYARDMethodData)
        .map(YARDMethodData::getOverloads)
        .map(it -> ContainerUtil.map(it, (signature) -> signature.toRMethodSymbol((RMethod)declaration)))
        .orElse(Collections.emptyList());
    }
    return Collections.emptyList();
  }

  @NotNull
  @Override
  public FQN getFQNWithNesting() {
    String name = getName();
    if (name == null) return FQN.INVALID;
    // Recursing through each parent's getFQNWithNesting builds the whole chain; with no parent the
    // result is only the ".name" part.
    FQN currentFQN = FQN.of("." + name);
    final Symbol parentSymbol = getParentSymbol();
    return parentSymbol == null ?
           currentFQN : FQN.Builder.concat(parentSymbol.getFQNWithNesting(), currentFQN);
  }

  @Override
  public boolean processChildren(SymbolPsiProcessor processor, PsiElement initialScope) {
    // Methods expose no child symbols, so nothing is visited and true is returned so processing
    // goes on.
    return true;
  }

  @NotNull
  @Override
  public Collection<PsiElement> getAllDeclarations(@Nullable PsiElement originalScope) {
    // All containers found for this FQN and type take priority; when none are found the symbol's
    // own element is returned, so the collection is never empty.
    Collection<RContainer> declarations = RubyFQNUtil.findContainersByFQN(getProject(), getType().asSet(), getFQNWithNesting(), originalScope);
    if (!declarations.isEmpty()) return new ArrayList<>(declarations);
    return Collections.singletonList(getPsiElement());
  }

  @Nullable
  @Override
  public List<ArgumentInfo> getArgumentInfos() {
    PsiElement declaration = getPsiElement();
    if (declaration instanceof RMethod) return ((RMethod)declaration).getArgumentInfos();
    return null;
  }

  @SuppressWarnings("unchecked")
  @Override
  public @Nullable List<ArgumentInfo> getArgumentInfos(boolean enumerateAllOptionalVariants) {
    // With the flag set, optional-argument variants come from the argument list; a method without
    // an argument list, or a non-RMethod element, gives null.
    if (!enumerateAllOptionalVariants) return getArgumentInfos();

    PsiElement declaration = getPsiElement();
    if (declaration instanceof RMethod) {
      return Optional.ofNullable(((RMethod)declaration)
                                   .getArgumentList())
        .map(it -> it.getArgumentInfos(true))
        .orElse(null);
    }
    return null;
  }

  @Override
  public RType getCallType(RCall call) {
    return null;
  }

  @NotNull
  @Override
  public Visibility getVisibility() {
    // Singleton methods are always public and never touch the cached field.
    if (getPsiElement() instanceof RSingletonMethod) return Visibility.PUBLIC;
    else if (myVisibility == null) {
      final PsiElement declaration = getPsiElement();
      if (declaration instanceof RMethod) {
        final RMethod rMethod = (RMethod)declaration;
        // Constructors are reported private whatever their declared visibility.
        if (rMethod.isConstructor()) myVisibility = Visibility.PRIVATE;
        else myVisibility = rMethod.getVisibility();
      }
      // A non-RMethod element, or a method reporting no visibility, falls back to PUBLIC, so the
      // field is non-null after the first call.
      myVisibility = (myVisibility != null) ? myVisibility : Visibility.PUBLIC;
    }
    return myVisibility;
  }

  @Override
  public @Nullable MethodAnnotationData getAnnotationData() {
    final PsiElement psi = getPsiElement();
    if (!(psi instanceof RMethod)) return null;
    // The result is cached on the PSI element with that element as its dependency, so it is
    // recomputed when the element changes. YARD and Sorbet data are searched independently, so one
    // may come from this method and the other from an overridden one.
    return CachedValuesManager.getCachedValue(psi, () -> {
      final RMethod method = ((RMethod)psi);
      YARDMethodData yardMethodData = obtainInheritedData(method, (it) -> it.getAnnotationData().getYARDMethodData());
      RSignature sorbetMethodData = obtainInheritedData(method, (it) -> it.getAnnotationData().getSorbetSignature());
      return CachedValueProvider.Result.create(AnnotationsHelper.createAnnotationData(yardMethodData, sorbetMethodData), psi);
    });
  }

  @Override
  public @NotNull List<? extends YARDTag> getInheritedYARDTags() {
    final PsiElement psi = getPsiElement();
    if (!(psi instanceof RMethod)) return Collections.emptyList();
    return CachedValuesManager.getCachedValue(psi, () -> {
      List<YARDTag> tags = obtainInheritedData(((RMethod)psi), (it) -> {
        final List<YARDTag> curTags = it.getYARDTags();
        // An empty tag list is mapped to null so the search goes on to overridden methods; when
        // nothing is found the caller gets an empty list, not null.
        return curTags.isEmpty() ? null : curTags;
      });
      return CachedValueProvider.Result.create(tags != null ? tags : Collections.emptyList(), psi);
    });
  }

  @Override
  public @Nullable String getArgsPresentation() {
    final List<ArgumentInfo> argumentInfos = getArgumentInfos();
    // No argument infos means no presentation, so null is returned.
    return argumentInfos != null ? RCommandArgumentListImpl.getPresentableName(argumentInfos) : null;
  }

  @Override
  public String toString() {
    return myVisibility + " " + super.toString();
  }

  @Override
  public @Nullable Symbol getParentSymbol() {
    // A parent given at construction wins; otherwise the nearest enclosing namespace is used, or
    // the file when there is none.
    if (myParent != null) return myParent;

    final RElementWithFQN scopeItem = ObjectUtils.chooseNotNull(RubyPsiUtil.getParentNamespace(myPsiElement), RubyPsiUtil.getRFile(myPsiElement));

    final Symbol container = SymbolUtil.getSymbolByContainer(scopeItem);
    if (container == null) return null;
    // Class methods hang off the container's singleton class symbol, not the container itself.
    if (myType == Type.CLASS_METHOD) return container.getSingletonClassSymbol();
    return container;
  }

  /**
   * Returns the mapper's result for the current method when it is non-null. Otherwise it returns
   * the first non-null result from the overridden methods, taken in the order getOverriddenMethods
   * yields them.
   */
  private static @Nullable <T> T obtainInheritedData(@NotNull RMethod currentMethod, @NotNull Function<RMethod, T> mapper) {
    return Optional.ofNullable(mapper.apply(currentMethod)).orElseGet(() -> {
      List<ArgumentInfo> parameterInfos = currentMethod.getArgumentInfos();
      // walk up overridden methods only while their signatures stay identical
      for (var method : RubyOverrideImplementUtil.getOverriddenMethods(currentMethod)) {
        // The loop stops at the first overridden element that is not an RMethod or whose argument
        // list differs. For example, if this method takes (x) and the first overridden one takes
        // (x, y), the result is null even if a method further up takes (x) and has data.
        if (method instanceof RMethod && ((RMethod)method).getArgumentInfos().equals(parameterInfos)) {
          T data = mapper.apply((RMethod)method);
          if (data != null) return data;
        }
        else break;
      }
      return null;
    });
  }
}
