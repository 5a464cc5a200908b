/*
 * Symbol for a mailer class of a Rails application. At both the instance and the class level it
 * brings in whatever includeRailsModule adds. It names the generators that create a mailer's test
 * under RSpec, Test::Unit and Minitest.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.rails.model.RailsMailer;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

/**
 * Symbol for an ActionMailer class of a Rails application, with the names of the generators that
 * create its test under RSpec, Test::Unit and Minitest.
 */
public class MailerSymbol extends RailsClassModuleSymbol implements RSpecTestGenerator, TestUnitGenerator, MinitestGenerator {
  private static final String RSPEC_MAILER = "rspec:mailer";
  private static final String TEST_UNIT_MAILER = "test_unit:mailer";
  /**
   * No prefix here: MinitestGenerator's default presentable name adds "minitest:", which gives
   * "minitest:mailer".
   */
  private static final String MINITEST_MAILER = "mailer";

  public MailerSymbol(RailsApp app, RClass rClass) {
    super(app, rClass);
  }

  @Override
  @NotNull
  public Collection<Symbol> getImplicitIncludes() {
    final List<Symbol> result = new ArrayList<>();
    // Includes and extends are built the same way, each as a new list, so callers may change the
    // result.
    includeRailsModule(getProject(), result);
    return result;
  }

  @Override
  @NotNull
  public Collection<Symbol> getImplicitExtends() {
    final List<Symbol> result = new ArrayList<>();
    includeRailsModule(getProject(), result);
    return result;
  }

  @Override
  @NotNull
  public String getRSpecGeneratorName() {
    return RSPEC_MAILER;
  }

  @Override
  @NotNull
  public String getTestUnitGeneratorName() {
    return TEST_UNIT_MAILER;
  }

  @Override
  @NotNull
  public String getMinitestGeneratorName() {
    return MINITEST_MAILER;
  }

  @Override
  @Nullable
  public String getShortName(@NotNull final PsiFile file) {
    // Null when the file is not found to be a mailer of the app's module; otherwise the qualified
    // name of the mailer's class.
    final RailsMailer mailer = RailsMailer.fromFile(myApp.getModule(), file.getVirtualFile());
    return mailer == null ? null : mailer.getRClass().getQualifiedName();
  }

  @Override
  public String toString() {
    return "Mailer " + getName();
  }
}
