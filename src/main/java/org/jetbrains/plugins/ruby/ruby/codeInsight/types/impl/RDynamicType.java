package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.RTypedSyntheticSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.computable.RSymbolBasedTypeComputable;

/**
 * Type of an object that answers methods it does not define (builders and the like, through
 * method_missing): a name that no real member has, but that one of the dynamic-member conditions
 * accepts, resolves to a synthetic instance method taking any arguments.
 */
public class RDynamicType extends RSymbolTypeImpl {
  /**
   * Copied into new instances by createThis; conditions added afterwards do not reach those
   * copies.
   */
  private final List<Condition<? super String>> myDynamicMembers = new ArrayList<>();
  @Nullable
  private RSymbolBasedTypeComputable myMembersReturnTypeComputable;

  public RDynamicType(@NotNull Symbol symbol) {
    super(symbol);
  }

  /**
   * Makes every method name that the condition accepts a member of this type.
   */
  public void addDynamicMembers(@NotNull Condition<? super String> nameCondition) {
    myDynamicMembers.add(nameCondition);
  }

  /**
   * The return type of the dynamic members, computed from this type's symbol; without it they
   * return the empty type.
   */
  public void setMembersReturnTypeComputable(@Nullable RSymbolBasedTypeComputable computable) {
    myMembersReturnTypeComputable = computable;
  }

  @Override
  @Nullable
  public Symbol getMemberForName(@NotNull String name, @NotNull Predicate<Symbol> filter, PsiElement invocationPoint) {
    // Real members always take precedence; dynamic ones are tried only when super finds none.
    Symbol result = super.getMemberForName(name, filter, invocationPoint);
    if (result != null) return result;
    // Conditions are tried in the order added; the first that accepts the name decides, and if the
    // filter rejects the synthetic symbol, no later condition is tried.
    for (Condition<? super String> condition : myDynamicMembers) {
      if (condition.value(name)) {
        // Computed on every lookup, and a new synthetic symbol is built each time, so two lookups
        // of one name give distinct objects.
        RType returnType = myMembersReturnTypeComputable != null ? myMembersReturnTypeComputable.getType(getSymbol()) : null;
        Symbol symbol = new RTypedSyntheticSymbol(getSymbol().getProject(), name, Type.INSTANCE_METHOD, getSymbol(),
                                                  returnType != null ? returnType : REmptyType.INSTANCE,
                                                  RTypedSyntheticSymbol.ANY_ARGUMENTS);
        return filter.test(symbol) ? symbol : null;
      }
    }
    return null;
  }

  @Override
  @NotNull
  protected <T extends RSymbolTypeImpl> T createThis(@Nullable T initialObject, @NotNull Symbol symbol) {
    // Without an initial object a fresh RDynamicType is handed to super, so the copy keeps the
    // dynamic behaviour.
    @SuppressWarnings("unchecked")
    T result = super.createThis(initialObject != null ? initialObject : (T)new RDynamicType(symbol), symbol);
    // Only an RDynamicType result receives the conditions and the return type computable; the copy
    // gets its own list holding the same condition objects.
    if (result instanceof RDynamicType) {
      ((RDynamicType)result).myDynamicMembers.addAll(myDynamicMembers);
      ((RDynamicType)result).myMembersReturnTypeComputable = myMembersReturnTypeComputable;
    }
    return result;
  }
}
