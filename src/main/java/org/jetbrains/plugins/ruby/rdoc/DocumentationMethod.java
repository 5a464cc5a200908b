/*
 * Describes a method found in documentation text and turns it into a synthetic Ruby method symbol
 * that code insight can treat like a real method. The outer object keeps the name, type,
 * arguments, an optional name element and annotation data, and the constructor links the name
 * element back to it. Each call to getSyntheticSymbol builds a fresh nested symbol from those
 * values, taking the project from the parent symbol. That symbol resolves its type from the
 * annotated return type whenever asked. Arguments pairs argument infos with the document ranges
 * they came from.
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.MethodNameFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.MethodAnnotationData;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.MethodAnnotationDataImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RMethodSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RCommandArgumentListImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class DocumentationMethod extends DocumentationSymbol<RangeInDocumentFakePsiElement> {
  @NotNull
  private final Arguments myArguments;
  @Nullable
  private final MethodNameFakePsiElement myNameElement;
  @NotNull
  private final MethodAnnotationData myAnnotationData;

  public DocumentationMethod(@Nullable final RangeInDocumentFakePsiElement psiElement,
                             @NotNull final String name,
                             @NotNull final Type type) {
    // Shortcut for a method with no name element and no arguments, so its synthetic symbol shows
    // an empty argument string and has no declarations.
    this(psiElement, null, name, type, Arguments.EMPTY, new MethodAnnotationDataImpl(null, false, null));
  }

  public DocumentationMethod(@Nullable final RangeInDocumentFakePsiElement psiElement,
                             @Nullable final MethodNameFakePsiElement nameElement,
                             @NotNull final String name,
                             @NotNull final Type type,
                             @NotNull final Arguments arguments,
                             @NotNull final MethodAnnotationData annotationData) {
    super(psiElement, name, type);
    myNameElement = nameElement;
    myAnnotationData = annotationData;
    myArguments = arguments;
    // The back-link is set only after every field is assigned, so the name element always sees a
    // fully built method; with a null name element nothing is linked.
    if (nameElement != null) {
      nameElement.setDocumentationMethod(this);
    }
  }

  @Override
  @NotNull
  public Symbol getSyntheticSymbol(@NotNull final Symbol parentSymbol,
                                   @NotNull final RPsiElement nestingContext,
                                   @Nullable final PsiElement invocationPoint) {
    final Project project = parentSymbol.getProject();
    // A new symbol is built on every call rather than cached. Only the argument infos are passed
    // on, not the document ranges held in Arguments.
    return new DocumentationMethodSyntheticSymbol(project, getName(), getType(), parentSymbol, myAnnotationData, myNameElement, myArguments.getArgumentInfos());
  }

  @Nullable
  public MethodNameFakePsiElement getNameElement() {
    return myNameElement;
  }

  @NotNull
  public Arguments getArguments() {
    return myArguments;
  }

  @NotNull
  public MethodAnnotationData getAnnotationData() {
    return myAnnotationData;
  }

  /**
   * Synthetic symbol that is always public and synthetic, and whose only declaration is the name
   * element.
   */
  private static class DocumentationMethodSyntheticSymbol extends SymbolImpl implements RDocSymbol, RMethodSymbol {
    @NotNull
    private final MethodAnnotationData myAnnotationData;
    @Nullable
    private final MethodNameFakePsiElement myPsiElement;
    @NotNull
    private final List<ArgumentInfo> myArguments;

    DocumentationMethodSyntheticSymbol(Project project,
                                       @Nullable final String name,
                                       Type type,
                                       @Nullable final Symbol parent,
                                       @NotNull final MethodAnnotationData annotationData,
                                       @Nullable final MethodNameFakePsiElement nameElement,
                                       @NotNull List<ArgumentInfo> arguments) {
      super(project, name, type, parent);
      myAnnotationData = annotationData;
      myPsiElement = nameElement;
      myArguments = arguments;
    }

    @Override
    public String getArgsPresentation() {
      // With no arguments the presentation is empty, without parentheses; with arguments the
      // presentable names are wrapped, so a non-empty list gives "(" + names + ")".
      if (myArguments.isEmpty()) {
        return "";
      }
      return "(" + RCommandArgumentListImpl.getPresentableName(myArguments) + ")";
    }

    @Override
    public RType getCallType(final RCall call) {
      // The call itself is ignored, so every call site gets the same resolved return type.
      return getRType();
    }

    @Override
    @NotNull
    public Collection<PsiElement> getAllDeclarations(@Nullable final PsiElement invocationPoint) {
      // Yields an empty collection when no name element exists, otherwise exactly that one
      // element.
      return getPsiElement() == null ? Collections.emptyList() : Collections.singletonList(getPsiElement());
    }

    @Override
    public PsiElement getPsiElement() {
      return myPsiElement;
    }

    @Override
    @NotNull
    public MethodAnnotationData getAnnotationData() {
      return myAnnotationData;
    }

    @NotNull
    public RType getRType() {
      // The return type from the annotation data is resolved again on each call, using the name
      // element as the place to resolve from and the parent symbol as the owner.
      return myAnnotationData.getReturnType().resolve(getProject(), null, myPsiElement, myParent, myPsiElement);
    }

    @Override
    @NotNull
    public RType getType(@Nullable final Context context) {
      // The context is ignored, so the type equals the call type and getRType.
      return getRType();
    }

    @Override
    public boolean isSynthetic() {
      return true;
    }

    @NotNull
    @Override
    public Visibility getVisibility() {
      return Visibility.PUBLIC;
    }

    @Nullable
    @Override
    public List<ArgumentInfo> getArgumentInfos() {
      return myArguments;
    }

    @Nullable
    @Override
    public List<ArgumentInfo> getArgumentInfos(boolean includeDefaultArgs) {
      // Both overloads return the same list, so includeDefaultArgs has no effect.
      return myArguments;
    }
  }

  public static class Arguments {
    /**
     * Shared empty instance: no argument infos and a null element list.
     */
    public static final Arguments EMPTY = new Arguments(Collections.emptyList(), null);
    @NotNull
    private final List<ArgumentInfo> myArgumentInfos;
    @Nullable
    private final List<RangeInDocumentFakePsiElement> myArgumentElements;

    public Arguments(@NotNull List<ArgumentInfo> argumentInfos,
                     @Nullable List<RangeInDocumentFakePsiElement> argumentElements) {
      myArgumentInfos = argumentInfos;
      // A null or empty element list is stored as null, so callers only need a null check to know
      // whether argument ranges exist.
      if (ContainerUtil.isEmpty(argumentElements)) {
        myArgumentElements = null;
      } else {
        myArgumentElements = argumentElements;
      }
    }

    @NotNull
    public List<ArgumentInfo> getArgumentInfos() {
      return myArgumentInfos;
    }

    @Nullable
    public List<RangeInDocumentFakePsiElement> getArgumentElements() {
      return myArgumentElements;
    }
  }
}
