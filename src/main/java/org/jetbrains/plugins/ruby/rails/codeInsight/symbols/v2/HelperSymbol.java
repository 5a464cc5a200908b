/*
 * Models a Rails view helper module as a symbol. Every helper except `ApplicationHelper`
 * implicitly includes `ApplicationHelper`, and every helper also includes the built-in
 * `ActionView::Helpers` modules. When its children are enumerated, the instance variables set by
 * the matching controller are offered too. It also names the rspec and test_unit generators and
 * derives a short name from a helper file.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.v2.SymbolPsiProcessor;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;

public class HelperSymbol extends RailsClassModuleSymbol implements RSpecTestGenerator, TestUnitGenerator {
  private static final String RSPEC_HELPER = "rspec:helper";
  private static final String TEST_UNIT_HELPER = "test_unit:helper";

  public HelperSymbol(RailsApp app, RModule rModule) {
    super(app, rModule);
  }

  @Override
  @NotNull
  public Collection<Symbol> getImplicitIncludes() {
    final List<Symbol> result = new ArrayList<>();

    // Skipping `ApplicationHelper` itself keeps it from listing itself as its own include.
    if (!"ApplicationHelper".equals(getName())) {
      result.add(SymbolUtil.findConstantByFQN(getProject(), Type.MODULE, "ApplicationHelper", null));
    }
    result.addAll(findBuiltInHelperModules(getProject(), null));
    return result;
  }

  @Override
  @NotNull
  public String getRSpecGeneratorName() {
    return RSPEC_HELPER;
  }

  @Override
  @Nullable
  public String getShortName(@NotNull final PsiFile file) {
    final RailsHelper helper = RailsHelper.fromFile(file);
    return helper == null ? null : helper.getRModule().getQualifiedName();
  }

  @Override
  @NotNull
  public String getTestUnitGeneratorName() {
    return TEST_UNIT_HELPER;
  }

  @NotNull
  public static List<Symbol> findBuiltInHelperModules(Project project, @Nullable PsiElement invocationPoint) {
    List<Symbol> result = new ArrayList<>();

    final Symbol helpersModule = SymbolUtil.findConstantByFQN(project, Type.MODULE, "ActionView::Helpers", invocationPoint);

    if (helpersModule != null) {
      Iterable<Symbol> helperModules =
      Symbol.getSymbolsByFilter(helpersModule, Symbol.Filter.byType(Type.MODULE), invocationPoint);
      for (Symbol symbol : helperModules) {
        final String name = symbol.getName();
        if (name != null && name.endsWith("Helper"))
          result.add(symbol);
      }
    }

    return result;
  }

  @Override
  public boolean processChildren(SymbolPsiProcessor processor, PsiElement invocationPoint) {
    // Stops as soon as the processor returns `false` for an ordinary child, so controller instance
    // variables are only offered after all regular children.
    if (!super.processChildren(processor, invocationPoint)) return false;

    // add iVars
    final RailsHelper helper = RailsHelper.fromModule((RModule)getPsiElement());
    // When the module is not recognised as a helper, there is nothing more to add and processing
    // continues.
    return helper == null || ViewSymbol.processInstanceVarsFromController(processor, helper.getController(), getPsiElement());
  }


  @Override
  public String toString() {
    return "Helper " + getName();
  }
}
