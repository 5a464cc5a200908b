/*
 * Describes a documented attribute-like member whose kind is reader, writer or accessor, with a
 * return type that is stored unresolved. `getSyntheticSymbol` resolves that type against the
 * project, parent symbol and nesting context given at lookup time. It then wraps the result in a
 * nested synthetic symbol, together with the name, type, PSI element and an icon chosen by access
 * kind. That symbol reports the resolved type whatever context it is asked with. It lists the PSI
 * element, if any, as its only declaration.
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.Collections;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.presentation.RFieldAttrPresentationUtil;

public class DocumentationMember extends DocumentationSymbol<RangeInDocumentFakePsiElement> {
  public enum AccessType {
    READER, WRITER, ACCESSOR
  }

  /**
   * Held in serializable, unresolved form; it becomes an `RType` only inside `getSyntheticSymbol`,
   * so one member can resolve differently under different parents.
   */
  @NotNull
  private final SerializableType myReturnType;
  @NotNull
  private final AccessType myAccessType;

  /**
   * Members built without a return type get `SerializableTypeUtil.EMPTY`, so `myReturnType` is
   * never null.
   */
  public DocumentationMember(@Nullable RangeInDocumentFakePsiElement psiElement,
                             @NotNull String name,
                             @NotNull Type type,
                             @NotNull AccessType accessType) {
    this(psiElement, name, type, SerializableTypeUtil.EMPTY, accessType);
  }

  public DocumentationMember(@Nullable RangeInDocumentFakePsiElement psiElement,
                             @NotNull String name,
                             @NotNull Type type,
                             @NotNull SerializableType returnType,
                             @NotNull AccessType accessType) {
    super(psiElement, name, type);
    myReturnType = returnType;
    myAccessType = accessType;
  }

  @NotNull
  public SerializableType getReturnType() {
    return myReturnType;
  }

  @NotNull
  public AccessType getAccessType() {
    return myAccessType;
  }

  @NotNull
  @Override
  public Symbol getSyntheticSymbol(@NotNull Symbol parentSymbol, @NotNull RPsiElement nestingContext, @Nullable PsiElement invocationPoint) {
    final Project project = parentSymbol.getProject();
    // Resolution runs on every call and nothing is cached, so each parent or nesting context gets
    // its own result.
    final RType symbolReturnType = myReturnType.resolve(project, null, invocationPoint, parentSymbol, nestingContext);

    // A new symbol is built on each call, with `parentSymbol` as its parent and the freshly
    // resolved type.
    return new DocumentationMemberSyntheticSymbol(
      project,
      getPsiElement(),
      getName(),
      getAttrIcon(),
      getType(),
      parentSymbol,
      symbolReturnType
    );
  }

  /**
   * Maps each of the three access kinds to its attribute icon; the trailing `AssertionError` is
   * reached only if the switch matches no case.
   */
  private Icon getAttrIcon() {
    switch (myAccessType) {
      case READER:
        return RFieldAttrPresentationUtil.ATTR_READER_ICON;
      case WRITER:
        return RFieldAttrPresentationUtil.ATTR_WRITER_ICON;
      case ACCESSOR:
        return RFieldAttrPresentationUtil.ATTR_ACCESSOR_ICON;
    }

    throw new AssertionError("type must be one of these three!");
  }

  /**
   * Carries a type that was resolved once, at construction, instead of computing it per query.
   */
  private static class DocumentationMemberSyntheticSymbol extends SymbolImpl implements RDocSymbol {
    @Nullable
    private final RType myReturnType;
    @Nullable
    private final PsiElement myPsiElement;

    DocumentationMemberSyntheticSymbol(Project project,
                                       @Nullable PsiElement element,
                                       @Nullable String name,
                                       @Nullable Icon explicitIcon,
                                       Type type,
                                       @Nullable Symbol parentSymbol,
                                       @Nullable RType returnType) {
      super(project, name, explicitIcon, type, parentSymbol);
      myReturnType = returnType;
      myPsiElement = element;
    }

    @NotNull
    @Override
    public RType getType(@NotNull Context context) {
      // The `context` argument is ignored; a null resolved type falls back to
      // `REmptyType.INSTANCE`, so callers never get null.
      return myReturnType != null ? myReturnType : REmptyType.INSTANCE;
    }

    @Nullable
    @Override
    public PsiElement getPsiElement() {
      return myPsiElement;
    }

    @NotNull
    @Override
    public Collection<PsiElement> getAllDeclarations(@Nullable PsiElement invocationPoint) {
      // With no PSI element there are no declarations, so an empty list is returned; otherwise the
      // element is the single declaration.
      return myPsiElement == null ? Collections.<PsiElement>emptyList() : Collections.singletonList(myPsiElement);
    }
  }
}
