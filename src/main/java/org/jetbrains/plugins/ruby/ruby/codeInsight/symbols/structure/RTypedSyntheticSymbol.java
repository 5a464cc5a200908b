/*
 * Describes a method symbol with no parsed def behind it, carrying a return type and an optional
 * argument list fixed at construction. Its declaration element is attached later through
 * setLastDeclaration, and getPsiElement and getAllDeclarations report that element. It is always
 * public and synthetic, and it returns null for the call type and the argument presentation.
 * Equality and hashing add the return type, argument list and declaration to the superclass's.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.Visibility;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public class RTypedSyntheticSymbol extends SymbolImpl implements TypedSymbol, RMethodSymbol {
  @NotNull
  public static final List<ArgumentInfo> ANY_ARGUMENTS = Collections.singletonList(new ArgumentInfo("args", ArgumentInfo.Type.ARRAY));

  @NotNull private final RType myReturnType;
  @Nullable private final List<ArgumentInfo> myArgumentInfos;
  /**
   * Null until setLastDeclaration runs, and replaced on each call so only the latest element is
   * kept. Because it takes part in equals and hashCode, setting it while the symbol sits in a
   * hash-based collection breaks lookups there.
   */
  private PsiElement myDeclaration;


  public RTypedSyntheticSymbol(Project project,
                               @Nullable String name,
                               Type type,
                               @Nullable Symbol parent,
                               @NotNull RType returnType,
                               @Nullable List<ArgumentInfo> argumentInfos) {
    super(project, name, type, parent);
    myReturnType = returnType;
    myArgumentInfos = argumentInfos;
  }

  @Nullable
  @Override
  public List<ArgumentInfo> getArgumentInfos() {
    return myArgumentInfos;
  }

  @Override
  public @Nullable List<ArgumentInfo> getArgumentInfos(boolean enumerateAllOptionalVariants) {
    // The flag is ignored; the stored list, possibly null, is returned either way.
    return myArgumentInfos;
  }

  @Override
  public RType getCallType(RCall call) {
    return null;
  }

  @Override
  public String getArgsPresentation() {
    return null;
  }

  @NotNull
  @Override
  public Collection<PsiElement> getAllDeclarations(@Nullable PsiElement originalScope) {
    // Gives an empty set before any declaration is attached, otherwise a one-element set.
    return ContainerUtil.createMaybeSingletonSet(myDeclaration);
  }

  @NotNull
  @Override
  public RType getType(@NotNull Context context) {
    // The context is ignored; the return type given at construction is always reported.
    return myReturnType;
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

  @Override
  public PsiElement getPsiElement() {
    return myDeclaration;
  }

  public void setLastDeclaration(PsiElement declaration) {
    myDeclaration = declaration;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Comparing getClass rejects subclasses, keeping equals symmetric; super.equals then checks
    // the inherited fields before the ones declared here.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;

    RTypedSyntheticSymbol symbol = (RTypedSyntheticSymbol)o;

    if (!myReturnType.equals(symbol.myReturnType)) return false;
    if (myArgumentInfos != null ? !myArgumentInfos.equals(symbol.myArgumentInfos) : symbol.myArgumentInfos != null) return false;
    //noinspection RedundantIfStatement
    if (myDeclaration != null ? !myDeclaration.equals(symbol.myDeclaration) : symbol.myDeclaration != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();
    // Uses the same fields as equals, combined with the usual multiplier 31; null fields
    // contribute 0, matching the null-aware comparisons in equals.
    result = 31 * result + myReturnType.hashCode();
    result = 31 * result + (myArgumentInfos != null ? myArgumentInfos.hashCode() : 0);
    result = 31 * result + (myDeclaration != null ? myDeclaration.hashCode() : 0);
    return result;
  }
}
