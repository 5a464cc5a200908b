/*
 * Describes one named variable seen in a scope: its name, enclosing scope element, declarations,
 * first declaration, whether it is assigned, and whether it is read. The variable's kind is fixed
 * at construction from the parameter flag and the name's sigil. After construction the only state
 * that can change is the used flag. Two comparisons exist: equals weighs nearly every field, while
 * isSame matches only name and scope identity.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.impl;

import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.ScopeVariable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class ScopeVariableImpl implements ScopeVariable {

  private final String myName;
  private final RPsiElement myScope;
  private final Collection<RPsiElement> myDeclarations;
  private final RPsiElement myFirstDeclaration;
  private final Type myType;
  private final boolean mySet;
  /**
   * The only mutable field; setUsed can turn it on but nothing turns it off.
   */
  private boolean myUsed;

  public ScopeVariableImpl(@NotNull String name,
                           boolean isParameterInScope,
                           @Nullable RPsiElement scope,
                           @Nullable Collection<RPsiElement> declarations,
                           @Nullable RPsiElement firstDeclaration,
                           boolean set,
                           boolean used) {
    myName = name;

    boolean isField = myName.startsWith("@");
    if (isParameterInScope) {
      myType = Type.METHOD_PARAMETER;
    } else {
      // The parameter flag wins over the name, so "@x" as a parameter is METHOD_PARAMETER;
      // otherwise "@@count" gives CLASS_FIELD, "@count" INSTANCE_FIELD and "count" LOCAL_VARIABLE.
      myType = isField ? myName.startsWith("@@") ? Type.CLASS_FIELD : Type.INSTANCE_FIELD : Type.LOCAL_VARIABLE;
    }

    myScope = scope;
    myDeclarations = declarations;
    myFirstDeclaration = firstDeclaration;

    mySet = set;
    myUsed = used;
  }

  public ScopeVariableImpl(@NotNull String name,
                           boolean isParameterInScope,
                           @Nullable RPsiElement scope,
                           @Nullable RPsiElement declaration,
                           @Nullable RPsiElement firstDeclaration,
                           boolean set,
                           boolean used) {
    // Wraps the single declaration in an immutable one-element set; a null declaration yields a
    // set holding null, not an empty set.
    this(name, isParameterInScope, scope, Collections.singleton(declaration), firstDeclaration, set, used);
  }

  @NotNull
  public String getName() {
    return myName;
  }

  @NotNull
  public Collection<RPsiElement> getDeclarations() {
    return myDeclarations;
  }

  public Type getType() {
    return myType;
  }

  public RPsiElement getScope() {
    return myScope;
  }

  @NotNull
  public RPsiElement getFirstDeclaration() {
    return myFirstDeclaration;
  }

  public boolean isSet() {
    return mySet;
  }

  public boolean isUsed() {
    return myUsed;
  }

  public void setUsed() {
    myUsed = true;
  }

  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ScopeVariableImpl)) return false;

    ScopeVariableImpl that = (ScopeVariableImpl)o;

    // Compares name, scope, type, declarations and both flags but not the first declaration; since
    // myUsed takes part, setUsed changes both equals and hashCode.
    if (myName != null ? !myName.equals(that.myName) : that.myName != null) return false;
    if (myScope != null ? !myScope.equals(that.myScope) : that.myScope != null) return false;
    if (myType != null ? !myType.equals(that.myType) : that.myType != null) return false;
    if (myDeclarations != null ? !myDeclarations.equals(that.myDeclarations) : that.myDeclarations != null) return false;
    return mySet == that.mySet && myUsed == that.myUsed;
  }

  @Override
  public boolean isSame(ScopeVariable other) {
    if (other == null) {
      return false;
    }
    // Unlike equals, scope is compared by reference, and declarations, type and flags are ignored.
    return myName.equals(other.getName()) && myScope == other.getScope();
  }

  public int hashCode() {
    int result;
    result = myName != null ? myName.hashCode() : 0;
    result = 31 * result + (myScope != null ? myScope.hashCode() : 0);
    result = 31 * result + (myDeclarations != null ? myDeclarations.hashCode() : 0);
    result = 31 * result + (myType != null ? myType.hashCode() : 0);
    // The two flags are folded in with multiplier 3 instead of 31.
    result = 3 * result + (mySet ? 1 : 0);
    result = 3 * result + (myUsed ? 1 : 0);
    return result;
  }

  @Override
  public String toString() {
    return "Scope Variable: " + myName;
  }
}
