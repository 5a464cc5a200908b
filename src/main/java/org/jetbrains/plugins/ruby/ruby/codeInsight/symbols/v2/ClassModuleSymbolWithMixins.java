/*
 * A class or module symbol that also carries three lists of symbols used as its implicit includes,
 * extends and superclasses, which the SymbolWithImplicitMixins getters return. The constructors
 * chain from a bare container, to a container with lists, to the project-and-FQN form. That last
 * form hands the naming data to ClassModuleSymbol and swaps each null list for an empty one.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2;

import com.intellij.openapi.project.Project;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolWithImplicitMixins;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public class ClassModuleSymbolWithMixins extends ClassModuleSymbol implements SymbolWithImplicitMixins {

  private final List<Symbol> myImplicitIncludes;
  private final List<Symbol> myImplicitExtends;
  private final List<Symbol> myImplicitSuperClasses;

  public ClassModuleSymbolWithMixins(@NotNull RContainer container, @Nullable Symbol parent) {
    // Passing null for all three lists gives a symbol whose implicit mixin getters all return
    // empty collections.
    this(container, parent, null, null, null);
  }

  public ClassModuleSymbolWithMixins(
    @NotNull RContainer container,
    @Nullable Symbol parent,
    @Nullable List<Symbol> implicitIncludes,
    @Nullable List<Symbol> implicitExtends,
    @Nullable List<Symbol> implicitSuperclasses
  ) {
    // The project and the nested FQN are both read from the container, so this form needs a real
    // PSI container.
    this(
      container.getProject(),
      container.getFQNWithNesting(),
      container,
      parent,
      implicitIncludes,
      implicitExtends,
      implicitSuperclasses
    );
  }

  public ClassModuleSymbolWithMixins(
    @NotNull Project project,
    @NotNull FQN fqn,
    @Nullable RContainer container,
    @Nullable Symbol parent,
    @Nullable List<Symbol> implicitIncludes,
    @Nullable List<Symbol> implicitExtends,
    @Nullable List<Symbol> implicitSuperclasses
  ) {
    super(project, fqn, container, parent);
    // Null lists become empty ones here, so the @NotNull getters below can return the fields
    // without a null check.
    myImplicitIncludes = implicitIncludes == null ? Collections.emptyList() : implicitIncludes;
    myImplicitExtends = implicitExtends == null ? Collections.emptyList() : implicitExtends;
    myImplicitSuperClasses = implicitSuperclasses == null ? Collections.emptyList() : implicitSuperclasses;
  }

  @NotNull
  @Override
  public Collection<Symbol> getImplicitSuperClasses() {
    return myImplicitSuperClasses;
  }

  @NotNull
  @Override
  public Collection<Symbol> getImplicitExtends() {
    return myImplicitExtends;
  }

  @NotNull
  @Override
  public Collection<Symbol> getImplicitIncludes() {
    return myImplicitIncludes;
  }
}
