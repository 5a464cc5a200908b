package org.jetbrains.plugins.ruby.rails.codeInsight.symbols.v2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.model.RailsApp;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

/**
 * Symbol for a migration class. A migration hands the calls it does not know (create_table,
 * add_column, ...) to the database connection, both in instance methods and in the class methods
 * of old migrations, so the schema statements are mixed in at both levels.
 */
public class MigrationSymbol extends RailsClassModuleSymbol {
  private static final String SCHEMA_STATEMENTS = "ActiveRecord::ConnectionAdapters::SchemaStatements";

  public MigrationSymbol(RailsApp app, RClass rClass) {
    super(app, rClass);
  }

  @Override
  @NotNull
  public Collection<Symbol> getImplicitIncludes() {
    // Instance level and class level get the same modules, as the class comment explains.
    return collectConnectionModules();
  }

  @Override
  @NotNull
  public Collection<Symbol> getImplicitExtends() {
    return collectConnectionModules();
  }

  @NotNull
  private List<Symbol> collectConnectionModules() {
    // A new list is built on each call, so callers may change it.
    final List<Symbol> result = new ArrayList<>();
    includeRailsModule(getProject(), result);
    // When the schema statements module is not found, only the Rails module is returned.
    final Symbol statements = SymbolUtil.findConstantByFQN(getProject(), Type.MODULE, SCHEMA_STATEMENTS, null);
    if (statements != null) {
      result.add(statements);
    }
    return result;
  }

  @Override
  public String toString() {
    return "Migration " + getName();
  }
}
