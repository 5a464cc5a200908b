/*
 * Infers the collection type of array and hash literals from the types already recorded for their
 * elements, without any scope lookup. The static entry point creates a fresh visitor, dispatches
 * the element to it through accept and returns what it stored. Element types are read through the
 * provider in the given context, and the TypeAttribute of each element's expression is used. Any
 * element that is not an array or an association list leaves the result null.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.instance;

import com.intellij.openapi.util.Pair;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExecutionContext;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.SymbolicExpressionProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.attribute.TypeAttribute;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.SymbolicExpression;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RArray;
import org.jetbrains.plugins.ruby.ruby.lang.psi.expressions.RAssocList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.visitors.RubyElementVisitor;

/**
 * Scope-less type inference that only perform simple inference on PsiElement
 */
public class SummaryTypeInferenceVisitor extends RubyElementVisitor {

  /**
   * This stays null unless visitRArray or visitRAssocList ran, and that null is what
   * createSymbolicExpressionByPsiElement returns for other elements.
   */
  @Nullable private SymbolicExpression myResult = null;
  @NotNull private final SymbolicExpressionProvider myProvider;
  @NotNull private final SymbolicExecutionContext myContext;

  public SummaryTypeInferenceVisitor(@NotNull SymbolicExpressionProvider provider, @NotNull SymbolicExecutionContext context) {
    myProvider = provider;
    myContext = context;
  }

  @Override
  public void visitRArray(RArray array) {
    List<RPsiElement> list = array.getElements();
    // The first element with a known type decides. For `[x, "a"]` with x untyped, the String type
    // of "a" is used. An empty or fully untyped array gives EMPTY.
    SerializableType elementType = getCollectionElementType(list);
    myResult = myProvider.createTypedSymbolicExpression(
      SerializableTypeUtil.createCollectionType(SerializableTypeUtil.createFullyQualifiedType("Array"), elementType));
  }

  @Override
  public void visitRAssocList(RAssocList rAssocList) {
    List<RPsiElement> list = rAssocList.getElements();
    // The key and value types are found by one pass over the entries and may come from different
    // entries.
    Pair<SerializableType, SerializableType> elementTypes = getHashElementType(list);
    myResult = myProvider.createTypedSymbolicExpression(
      SerializableTypeUtil.createHashType(SerializableTypeUtil.createFullyQualifiedType("Hash"), elementTypes.first, elementTypes.second));
  }

  @Nullable
  public static SymbolicExpression createSymbolicExpressionByPsiElement(@NotNull RPsiElement psiElement,
                                                                     @NotNull SymbolicExpressionProvider provider,
                                                                     @NotNull SymbolicExecutionContext context) {
    SummaryTypeInferenceVisitor visitor = new SummaryTypeInferenceVisitor(provider, context);
    psiElement.accept(visitor);
    return visitor.myResult;
  }

  @NotNull
  private SerializableType getCollectionElementType(@NotNull List<RPsiElement> indexes) {
    // Elements are tried in source order, so later elements never override an earlier known type.
    for (RPsiElement arg : indexes) {
      SerializableType type = myProvider.getSymbolicExpression(arg, myContext).getAttributeValue(TypeAttribute.INSTANCE);
      if (type != null) return type;
    }
    return SerializableTypeUtil.EMPTY;
  }

  @NotNull
  private Pair<SerializableType, SerializableType> getHashElementType(@NotNull List<RPsiElement> indexes) {
    // Each typed key or value overwrites the previous one until both are known. If the first pair
    // has a typed key but an untyped value, a second typed pair replaces the key type too.
    SerializableType keyType = SerializableTypeUtil.EMPTY;
    SerializableType valueType = SerializableTypeUtil.EMPTY;
    for (RPsiElement arg : indexes) {
      // Elements that are not key-value pairs contribute nothing.
      if (!(arg instanceof RAssoc)) continue;
        RPsiElement key = ((RAssoc)arg).getKey();
        RPsiElement value = ((RAssoc)arg).getValue();
        if (key != null) {
          SerializableType keyT = myProvider.getSymbolicExpression(key, myContext).getAttributeValue(TypeAttribute.INSTANCE);
          if (keyT != null) keyType = keyT;
        }
        if (value != null) {
          SerializableType valueT = myProvider.getSymbolicExpression(value, myContext).getAttributeValue(TypeAttribute.INSTANCE);
          if (valueT != null) valueType = valueT;
        }
        // The loop stops at the first point where both types are known. Any slot still unknown
        // after every entry stays EMPTY.
        if (keyType != SerializableTypeUtil.EMPTY && valueType != SerializableTypeUtil.EMPTY) break;
    }
    return Pair.create(keyType, valueType);
  }
}
