/*
 * Turns a test path such as "Foo::BarTest.test_baz" into editor locations for the two Ruby
 * qualified-name protocols. getLocation splits the path into a class part and an optional method
 * part and parses the class part into an FQN. It then searches the class/module name index for the
 * short name and passes each class candidate to processRClass. processRClass resolves the full
 * name and appends matches to one shared result list. For each resolved class, a method symbol is
 * tried first, then Test::Unit and Shoulda closures, and finally the class declarations
 * themselves.
 */
package org.jetbrains.plugins.ruby.testing;

import com.intellij.execution.Location;
import com.intellij.execution.PsiLocation;
import com.intellij.execution.testframework.sm.runner.SMTestLocator;
import com.intellij.openapi.progress.ProgressManager;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope.RElementWithFQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RubyProjectAndLibrariesScope;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyClassModuleNameIndex;
import org.jetbrains.plugins.ruby.testing.shoulda.ShouldaUtil;
import org.jetbrains.plugins.ruby.testing.testunit.runConfigurations.TestUnitUtil;

/**
 * Resolves test locations from Ruby qualified names ("Class::Name.test_method")
 * for Test::Unit, minitest and Shoulda tests.
 */
public class RubyQualifiedNameUrlProvider implements SMTestLocator {
  public static final String RUBY_QUALIF_NAME_PROTOCOL_ID = "ruby_qn";

  public static final String RUBY_MINITEST_PROTOCOL_ID = "ruby_minitest_qn";

  public static final RubyQualifiedNameUrlProvider INSTANCE = new RubyQualifiedNameUrlProvider();

  @NotNull
  @Override
  public List<Location> getLocation(@NotNull String protocol, @NotNull String path,
                                    @NotNull Project project,
                                    @NotNull GlobalSearchScope scope) {
    // Any other protocol returns an empty list, leaving the path to other locators.
    if (!RUBY_QUALIF_NAME_PROTOCOL_ID.equals(protocol) &&
        !RUBY_MINITEST_PROTOCOL_ID.equals(protocol)) {
      return Collections.emptyList();
    }

    // Only the first '.' splits the path, so "Foo::BarTest.test_baz" gives class "Foo::BarTest"
    // and method "test_baz". Later dots stay in the method name, and a path with no dot names only
    // a class or suite.
    int classNameSeparatorPos = path.indexOf('.');
    final FQN classFQNList;
    final String methodName;
    if (classNameSeparatorPos == -1) {
      classFQNList = FQN.Builder.fromString(path);
      methodName = null;
    } else {
      final String className = path.substring(0, classNameSeparatorPos);
      classFQNList = FQN.Builder.fromString(className);
      methodName = path.substring(classNameSeparatorPos + 1);
    }

    // Compared by identity against the FQN.INVALID sentinel that the builder returns for
    // unparsable input.
    if (classFQNList == FQN.INVALID) {
      return Collections.emptyList();
    }

    final String classOrModuleName = classFQNList.getShortName();
    final String classOrModuleFullQualifiedName = classFQNList.getFullPath();

    final List<Location> locations = new ArrayList<>();

    // Without a short name there is nothing to look up in the index, so the result is empty.
    if (classOrModuleName != null) {
      // The index is keyed by short name, so candidates can include same-named classes in other
      // namespaces; processRClass filters them by the full path.
      final Collection<RElementWithFQN> elements = getClassesAndModulesForName(project, classOrModuleName);
      for (RElementWithFQN container : elements) {
        // Lets a long scan over many index hits be cancelled by the user or platform.
        ProgressManager.checkCanceled();

        // Modules are skipped; only classes can hold the test.
        if (!(container instanceof RClass)) {
          continue;
        }

        processRClass(project, (RClass)container, classOrModuleFullQualifiedName, methodName, locations);
      }
      return locations;
    }

    return Collections.emptyList();
  }

  /**
   * Appends to the caller's list rather than returning one; adds nothing when the full name does
   * not resolve from this container.
   */
  private static void processRClass(Project project,
                                    RContainer container,
                                    @NotNull String classOrModuleFullQualifiedName,
                                    @Nullable String methodName,
                                    List<Location> locations)
  {
    final Symbol testOrSuiteClassSymbol =
      SymbolUtil.findConstantByFQN(project, Type.CLASS, classOrModuleFullQualifiedName, container);
    if (testOrSuiteClassSymbol == null) {
      return;
    }

    final Symbol testOrSuiteSymbol;
    // Lookup order is instance method, then Test::Unit closure, then Shoulda closure, then the
    // class itself. A closure hit adds exactly one location and returns early.
    if (methodName != null) {
      final Symbol methodSymbol = findRMethodSymbolForTest(testOrSuiteClassSymbol, methodName);
      if (methodSymbol == null) {
        final PsiElement lastTestClassDeclaration = testOrSuiteClassSymbol.getPsiElement();
        if (lastTestClassDeclaration instanceof RClass) {
          final RClass testClass = (RClass)lastTestClassDeclaration;

          final RPsiElement testClosure = TestUnitUtil.findValidTestClosure(methodName, testClass);
          if (testClosure != null) {
            locations.add(PsiLocation.fromPsiElement(project, testClosure));
            return;
          }

          final RPsiElement shouldaClosure = ShouldaUtil.findValidTestClosure(methodName, testClass, false);
          if (shouldaClosure != null) {
            locations.add(PsiLocation.fromPsiElement(project, shouldaClosure));
            return;
          }
        }

        // When neither a method nor a closure matches, the test still navigates to its enclosing
        // class.
        testOrSuiteSymbol = testOrSuiteClassSymbol;
      } else {
        testOrSuiteSymbol = methodSymbol;
      }
    } else {
      testOrSuiteSymbol =testOrSuiteClassSymbol;
    }

    // Every declaration is added, so a class reopened in several places yields several locations.
    final Collection<PsiElement> declarations = testOrSuiteSymbol.getAllDeclarations(container);
    for (PsiElement psiElement : declarations) {
      locations.add(PsiLocation.fromPsiElement(project, psiElement));
    }
  }

  @Nullable
  private static Symbol findRMethodSymbolForTest(@NotNull Symbol testOrSuiteClassSymbol, @NotNull String methodName) {
    // Only instance methods are considered, resolved with the class's PSI element as context.
    return SymbolUtil.findMethod(testOrSuiteClassSymbol, methodName, Type.INSTANCE_METHOD.asSet(), testOrSuiteClassSymbol.getPsiElement());
  }

  private static Collection<RElementWithFQN> getClassesAndModulesForName(Project project, String classOrModuleName) {
    // Searches both project and library sources.
    final RubyProjectAndLibrariesScope scope = new RubyProjectAndLibrariesScope(project);
    return RubyClassModuleNameIndex.find(project, classOrModuleName, scope);
  }
}
