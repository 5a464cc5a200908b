/*
 * Resolves a type written as a possibly qualified name. The constructor normalizes the name once.
 * resolve then tries these in order: the special name "self", primitive types, a constant lookup
 * scoped to the nesting context, and a project-wide search by FQN. A name whose last segment ends
 * with the singleton marker resolves to the singleton class symbol of the named constant.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeFactory;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RTypeUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyCommentsHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl.REmptyType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

class QualifiedType extends SerializableType {
  @NotNull
  private final String myType;

  QualifiedType(@NotNull String type) {
    // The name is normalized before it is stored, so the "self" check and FQN parsing both see the
    // normalized form.
    myType = RubyCommentsHelper.normalizeTypeName(type);
  }

  @NotNull
  @Override
  public SerializableTypeKind getKind() {
    return SerializableTypeKind.QUALIFIED;
  }

  @NotNull
  public String getType() {
    return myType;
  }

  @NotNull
  @Override
  public RType resolve(@NotNull Project project,
                @Nullable RType selfType,
                @Nullable PsiElement invocationPoint,
                @Nullable Symbol anchor,
                @Nullable RPsiElement nestingContext) {
    FQN fqn = FQN.of(myType);
    boolean singletonSymbol = false;

    // An invocation point that is an RPsiElement stands in for a missing nesting context. This
    // happens before the "self" check, so self resolution can use it.
    if (nestingContext == null && invocationPoint instanceof RPsiElement) {
      nestingContext = (RPsiElement)invocationPoint;
    }
    // The marker segment is replaced by fqn.getCallerFQN(), and singletonSymbol records that the
    // singleton class of the found symbol is wanted.
    if (fqn.getShortName().endsWith("$$SINGLETON$$")) {
      fqn = fqn.getCallerFQN();
      singletonSymbol = true;
    }
    // "self" yields the supplied self type whenever there is one; only with no self type and a
    // known nesting context is the type of self computed.
    if (myType.equals("self")) {
      if (selfType != null) {
        return selfType;
      }
      else if (nestingContext != null) {
        return RTypeUtil.getTypeForSelf(nestingContext, anchor);
      }
      return REmptyType.INSTANCE;
    }

    // A primitive type returns here, before any symbol lookup.
    RType type = RTypeFactory.createTypeForPrimitiveTypes(project, myType, invocationPoint);
    if (type != null) {
      return type;
    }
    // With no anchor given, the anchor comes from the nesting context's scope, so the scoped
    // lookup below can still run.
    if (anchor == null && nestingContext != null) {
      anchor = SymbolUtil.getScopeContextWithCaching(nestingContext);
    }

    Symbol typeSymbol = null;
    // The scoped lookup needs both an anchor and a nesting context. Otherwise only the
    // project-wide search by FQN runs.
    if (anchor != null && nestingContext != null) {
      typeSymbol = SymbolUtil.lookupConstant(anchor, nestingContext, fqn, Types.MODULE_OR_CLASS, invocationPoint);
    }

    if (typeSymbol == null) {
      typeSymbol = SymbolUtil.findConstantByFQN(project, Types.MODULE_OR_CLASS, fqn, invocationPoint);
    }
    // The singleton class is taken only when a symbol was found. A null symbol is passed on as it
    // is.
    return RTypeFactory.createTypeBySymbol(singletonSymbol && typeSymbol != null ? typeSymbol.getSingletonClassSymbol() : typeSymbol);
  }

  @Override
  public String toString() {
    return myType;
  }

  @NotNull
  @Override
  public String getPresentableName() {
    return toString();
  }
}
