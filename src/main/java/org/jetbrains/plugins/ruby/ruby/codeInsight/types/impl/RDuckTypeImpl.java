/*
 * Represents an untyped type that is known only by the members added to it. Each member is kept in
 * a set of all symbols and, when it has a name, also in a name-keyed map in which a later symbol
 * with the same name replaces the earlier one. Listing returns the whole set, while lookup by name
 * goes through the map and applies extra checks. Both collections are concurrent, and clear
 * empties them together.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.impl;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.util.Comparing;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.Predicate;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RDuckType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;

public class RDuckTypeImpl extends RTypeBase implements RDuckType {
  /**
   * Insertion-ordered set of every added member, including unnamed ones and symbols whose names
   * collide.
   */
  private final Set<Symbol> myAllMembers = new CopyOnWriteArraySet<>();
  /**
   * One symbol per name; the most recently added symbol with a given name wins.
   */
  private final Map<String, Symbol> myMembers = new ConcurrentHashMap<>();

  public RDuckTypeImpl() {
  }

  public RDuckTypeImpl(Collection<? extends Symbol> symbols){
    for (Symbol symbol : symbols) {
      addMember(symbol);
    }
  }

  public void clear() {
    myAllMembers.clear();
    myMembers.clear();
  }

  @Override
  public RType addMember(@NotNull Symbol member) {
    myAllMembers.add(member);
    addForName(member,member.getName());
    return this;
  }

  /**
   * A symbol without a name is recorded only in myAllMembers and cannot be found by
   * getMemberForName.
   */
  private void addForName(@NotNull final Symbol member, final @Nullable String name){
    if (name == null){
      return;
    }
    myMembers.put(name, member);
  }

  @Override
  public boolean isTyped() {
    return false;
  }

  @Override
  public @NotNull Collection<Symbol> getMembers(@NotNull Predicate<Symbol> filter, PsiElement invocationPoint) {
    // The filter and the invocation point are ignored, and the live member set itself is returned.
    return myAllMembers;
  }

  @Override
  public @Nullable Symbol getMemberForName(@NotNull String name, @NotNull Predicate<Symbol> filter, PsiElement invocationPoint) {
    final Symbol symbol = myMembers.get(name);
    // A named symbol is returned only if it passes the filter, is not the element at the
    // invocation point, and is resolvable; otherwise the result is null.
    return symbol != null && filter.test(symbol) && symbol.getPsiElement() != invocationPoint && symbol.isResolvable() ? symbol : null;
  }

  @NonNls
  public String toString() {
    return "Duck type (" + myAllMembers.size() + ")";
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    final RDuckTypeImpl that = (RDuckTypeImpl)o;

    // Equality compares the full member sets regardless of order; the name map is not consulted.
    return Comparing.haveEqualElements(myAllMembers, that.myAllMembers);
  }

  public String getName() {
    // Only in internal mode are member names listed, in insertion order: members foo then bar give
    // "Duck type [foo, bar]". Otherwise the name is null.
    if (ApplicationManager.getApplication().isInternal()){
      final StringBuilder buffer = new StringBuilder();
      buffer.append("Duck type [");
      boolean atLeastOneMember = false;
      for (Symbol member : myAllMembers) {
        if (atLeastOneMember){
          buffer.append(", ");
        }
        atLeastOneMember = true;
        buffer.append(member.getName());
      }
      buffer.append("]");
      return buffer.toString();

    }
    return null;
  }

  @Override
  public String getPresentableName() {
    return getName();
  }
}
