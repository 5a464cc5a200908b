package org.jetbrains.plugins.ruby.factoryGirl.codeInsight.symbols.fqn;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;

/**
 * Fully qualified names of factory_girl, the former name of the factory_bot gem, whose constants
 * and methods mirror those in RubyFactoryBotFqns.
 */
public final class RubyFactoryGirlFqns {
  public static final FQN FACTORY_GIRL = FQN.of("FactoryGirl");

  public static final FQN FACTORY_GIRL_DEFINITION_PROXY = FQN.Builder.concat(FACTORY_GIRL, "DefinitionProxy");

  public static final FQN FACTORY_GIRL_SYNTAX = FQN.Builder.concat(FACTORY_GIRL, "Syntax");
  public static final FQN FACTORY_GIRL_SYNTAX_DEFAULT = FQN.Builder.concat(FACTORY_GIRL_SYNTAX, "Default");
  public static final FQN FACTORY_GIRL_SYNTAX_METHODS = FQN.Builder.concat(FACTORY_GIRL_SYNTAX, "Methods");

  public static final FQN FACTORY_GIRL_SYNTAX_DEFAULT_DSL = FQN.Builder.concat(FACTORY_GIRL_SYNTAX_DEFAULT, "DSL");
  public static final FQN FACTORY_GIRL_SYNTAX_DEFAULT_MODIFY_DSL = FQN.Builder.concat(FACTORY_GIRL_SYNTAX_DEFAULT, "ModifyDSL");

  public static final FQN FACTORY_GIRL_DEFINE = FQN.Builder.concat(FACTORY_GIRL, "define");
  public static final FQN FACTORY_GIRL_MODIFY = FQN.Builder.concat(FACTORY_GIRL, "modify");

  // Strategy methods:
  public static final FQN FACTORY_GIRL_SYNTAX_METHODS_ATTRIBUTES_FOR = FQN.Builder.concat(FACTORY_GIRL_SYNTAX_METHODS, "attributes_for");
  public static final FQN FACTORY_GIRL_SYNTAX_METHODS_ATTRIBUTES_FOR_LIST = FQN.Builder.concat(FACTORY_GIRL_SYNTAX_METHODS, "attributes_for_list");
  public static final FQN FACTORY_GIRL_SYNTAX_METHODS_BUILD = FQN.Builder.concat(FACTORY_GIRL_SYNTAX_METHODS, "build");
  public static final FQN FACTORY_GIRL_SYNTAX_METHODS_BUILD_LIST = FQN.Builder.concat(FACTORY_GIRL_SYNTAX_METHODS, "build_list");
  public static final FQN FACTORY_GIRL_SYNTAX_METHODS_BUILD_STUBBED = FQN.Builder.concat(FACTORY_GIRL_SYNTAX_METHODS, "build_stubbed");
  public static final FQN FACTORY_GIRL_SYNTAX_METHODS_BUILD_STUBBED_LIST = FQN.Builder.concat(FACTORY_GIRL_SYNTAX_METHODS, "build_stubbed_list");
  public static final FQN FACTORY_GIRL_SYNTAX_METHODS_CREATE = FQN.Builder.concat(FACTORY_GIRL_SYNTAX_METHODS, "create");
  public static final FQN FACTORY_GIRL_SYNTAX_METHODS_CREATE_LIST = FQN.Builder.concat(FACTORY_GIRL_SYNTAX_METHODS, "create_list");

  private RubyFactoryGirlFqns() {
  }
}
