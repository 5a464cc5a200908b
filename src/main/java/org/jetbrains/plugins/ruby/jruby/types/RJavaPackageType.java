/*
 * Presents a Java package to JRuby code insight as a class-side type whose members are its
 * subpackages and classes, plus proxy methods. Listing walks the PSI package directly, while name
 * lookup asks `JavaPsiFacade` for a child class first and a child package second, then falls back
 * to a proxy method. The filter is applied to each listed symbol, but for lookups only to the
 * single symbol finally found.
 */
package org.jetbrains.plugins.ruby.jruby.types;

import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPackage;
import com.intellij.psi.search.ProjectScope;
import com.intellij.util.Processor;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.jruby.symbols.RJavaClassSymbol;
import org.jetbrains.plugins.ruby.jruby.symbols.RJavaPackageSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.Context;

public class RJavaPackageType extends RAbstractJavaType {
  private final PsiPackage myPackage;

  @Override
  protected Project getProject() {
    return myPackage.getProject();
  }

  public RJavaPackageType(final PsiPackage aPackage) {
    // Packages are only ever reached like Ruby constants, so the context is fixed to class-side
    // access.
    super(Context.CLASS);
    this.myPackage = aPackage;
  }

  @Override
  protected List<Symbol> createAllMembers(@NotNull final Predicate<Symbol> filter, final PsiElement invocationPoint) {
    final List<Symbol> result = new ArrayList<>();
    Processor<Symbol> processor = symbol -> {
      if (filter.test(symbol)) {
        result.add(symbol);
      }
      return true;
    };

    // Subpackages are listed before classes, and proxy methods last.
    processAllPackages(processor);
    processClassesMessages(processor);
    processProxyMethods(processor, null, invocationPoint);

    return result;
  }

  private boolean processClassesMessages(final Processor<Symbol> processor) {
    final PsiClass[] classes = myPackage.getClasses();

    for (final PsiClass psiClass : classes) {
      final String name = psiClass.getName();
      // Classes without a name are skipped rather than offered under a null name.
      if (name != null && !processor.process(new RJavaClassSymbol(psiClass, name))) {
        return false;
      }
    }

    return true;
  }

  private boolean processAllPackages(final Processor<Symbol> processor) {
    final PsiPackage[] psiPackages = myPackage.getSubPackages();

    for (final PsiPackage psiPackage : psiPackages) {
      final String name = psiPackage.getName();
      if (name != null && !processor.process(new RJavaPackageSymbol(psiPackage, name))) {
        return false;
      }
    }

    return true;

  }

  @Override
  @Nullable
  public Symbol getMemberForName(@NotNull final String name, @NotNull final Predicate<Symbol> filter, PsiElement invocationPoint) {
    ProgressManager.checkCanceled();

    Symbol symbol = findMemberSymbol(name);
    if (symbol == null) {
      symbol = findProxyMethod(name, invocationPoint);
    }

    // A symbol rejected by the filter gives null; no other candidate is tried.
    return symbol != null && filter.test(symbol) ? symbol : null;
  }

  @Nullable
  protected Symbol findMemberSymbol(final String name) {
    final Project project = myPackage.getProject();

    final JavaPsiFacade facade = JavaPsiFacade.getInstance(project);
    // For package `java.util` and name "List" this yields `java.util.List`.
    String childName = myPackage.getQualifiedName() + "." + name;

    final PsiClass childClass = facade.findClass(childName, ProjectScope.getAllScope(project));
    // A class wins over a package with the same qualified name, since the package is queried only
    // when no class is found.
    if (childClass != null) {
      return new RJavaClassSymbol(childClass, name);
    }

    final PsiPackage childPackage = facade.findPackage(childName);
    if (childPackage != null) {
      return new RJavaPackageSymbol(childPackage, name);
    }

    return null;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    final RJavaPackageType type = (RJavaPackageType)o;
    return Objects.equals(myPackage, type.myPackage);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), myPackage);
  }
}
