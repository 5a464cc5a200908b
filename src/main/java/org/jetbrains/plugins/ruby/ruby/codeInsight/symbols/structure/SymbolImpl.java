/*
 * Provides a plain symbol that stores its project, name, type, optional icon and parent, and
 * reports no children, declarations, PSI element or module. Its qualified name is built by walking
 * up the parent chain. Equality and hashing compare name, type, icon and parent, so two instances
 * are equal only when their whole ancestor chains are equal. Subclasses can override
 * processChildren to supply children, which the getChildren helpers then filter by type.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.openapi.module.Module;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.TypeSet;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Types;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;

public class SymbolImpl implements Symbol {
  protected final Project myProject;
  protected final String myName;
  protected final Type myType;
  private final Icon myExplicitIcon;
  /**
   * Not final, so subclasses may reassign it; because equals and hashCode use it, changing it
   * while the symbol sits in a hash-based collection hides it from lookup.
   */
  protected Symbol myParent;

  public SymbolImpl(@NotNull Project project,
                    @Nullable String name,
                    @NotNull Type type,
                    @Nullable Symbol parent) {
    this(project, name, null, type, parent);
  }

  public SymbolImpl(@NotNull Project project,
                    @Nullable String name,
                    @Nullable Icon explicitIcon,
                    @NotNull Type type,
                    @Nullable Symbol parent) {
    myProject = project;
    myName = name;
    myType = type;
    myExplicitIcon = explicitIcon;
    myParent = parent;
  }

  @Nullable
  @Override
  public String getName() {
    return myName;
  }

  @NotNull
  @Override
  public FQN getFQNWithNesting() {
    String name = getName();
    // A nameless symbol yields FQN.INVALID without looking at the parent.
    if (name == null) return FQN.INVALID;
    final FQN fqn = FQN.Builder.fromString(name);

    final Symbol parent = getParentSymbol();
    // Recurses to the topmost parent: a symbol "B" under a parentless "A" yields A's FQN
    // concatenated with B's.
    return parent == null ? fqn : FQN.Builder.concat(parent.getFQNWithNesting(), fqn);
  }

  @NotNull
  @Override
  public Type getType() {
    return myType;
  }

  @Nullable
  @Override
  public Symbol getParentSymbol() {
    return myParent;
  }

  @Override
  public Symbol getRootSymbol() {
    return SymbolUtil.getRootSymbol(getProject());
  }

  @Override
  @Nullable
  public Symbol getSingletonClassSymbol() {
    return null;
  }

  @Nullable
  @Override
  public Icon getExplicitIcon() {
    return myExplicitIcon;
  }

  @Override
  public PsiElement getPsiElement() {
    return null;
  }

  @NotNull
  @Override
  public Collection<PsiElement> getAllDeclarations(@Nullable PsiElement invocationPoint) {
    return Collections.emptyList();
  }

  @Override
  public boolean processChildren(SymbolPsiProcessor processor, PsiElement invocationPoint) {
    // Passes nothing to the processor, so both getChildren overloads return an empty list unless a
    // subclass overrides this.
    return true;
  }

  @NotNull
  public List<Symbol> getChildren(Type type, PsiElement invocationPoint) {
    return Symbol.getSymbolsByFilter(this, Filter.byType(type), invocationPoint);
  }

  @NotNull
  public List<Symbol> getChildren(TypeSet types, PsiElement invocationPoint) {
    return Symbol.getSymbolsByFilter(this, Filter.byTypes(types), invocationPoint);
  }

  @Override
  @Nullable
  public Module getModule() {
    return null;
  }

  @Override
  @NotNull
  public Project getProject() {
    return myProject;
  }

  @Override
  public String toString() {
    // Only classes and modules get their qualified name appended in brackets.
    final boolean isClassOrModule = myType != null && Types.MODULE_OR_CLASS.contains(myType);
    return "" + myType + " : " + myName + (isClassOrModule ? "[" + getFQNWithNesting() + "]" : "");
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Compares exact runtime classes, so a subclass instance never equals a plain SymbolImpl with
    // the same fields; the project is not compared.
    if (o == null || getClass() != o.getClass()) return false;

    SymbolImpl symbol = (SymbolImpl)o;

    if (myExplicitIcon != null ? !myExplicitIcon.equals(symbol.myExplicitIcon) : symbol.myExplicitIcon != null) return false;
    if (myName != null ? !myName.equals(symbol.myName) : symbol.myName != null) return false;
    // Compares parents recursively, walking the whole ancestor chain.
    if (myParent != null ? !myParent.equals(symbol.myParent) : symbol.myParent != null) return false;
    if (myType != null ? !myType.equals(symbol.myType) : symbol.myType != null) return false;

    return true;
  }

  @Override
  public int hashCode() {
    int result = myName != null ? myName.hashCode() : 0;
    result = 31 * result + (myType != null ? myType.hashCode() : 0);
    result = 31 * result + (myExplicitIcon != null ? myExplicitIcon.hashCode() : 0);
    // The parent's hash includes its own parent's, which keeps hashCode consistent with equals
    // over the chain.
    result = 31 * result + (myParent != null ? myParent.hashCode() : 0);
    return result;
  }
}
