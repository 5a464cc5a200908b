/*
 * Builds a fixed tree of fully qualified names for the FactoryBot Ruby library. Each constant
 * except the root is made by appending one segment to an earlier constant with FQN.Builder.concat.
 * FACTORY_BOT is the root; DefinitionProxy, Syntax and Syntax's Default and Methods children act
 * as namespaces, and the remaining constants name methods inside them. Java runs static
 * initializers in textual order and rejects a simple-name forward reference, so a parent constant
 * must stay above every constant derived from it.
 */
package org.jetbrains.plugins.ruby.factoryBot.codeInsight.symbols.fqn;

import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;

public final class RubyFactoryBotFqns {
    /**
     * Root of the tree, a single segment "FactoryBot" created with FQN.of; every other constant
     * here descends from it.
     */
    public static final FQN FACTORY_BOT = FQN.of("FactoryBot");

    /**
     * Two segments, FactoryBot then DefinitionProxy; the association, factory and sequence names
     * below hang off this one.
     */
    public static final FQN FACTORY_BOT_DEFINITION_PROXY = FQN.Builder.concat(FACTORY_BOT, "DefinitionProxy");

    public static final FQN FACTORY_BOT_SYNTAX = FQN.Builder.concat(FACTORY_BOT, "Syntax");
    public static final FQN FACTORY_BOT_SYNTAX_DEFAULT = FQN.Builder.concat(FACTORY_BOT_SYNTAX, "Default");
    public static final FQN FACTORY_BOT_SYNTAX_METHODS = FQN.Builder.concat(FACTORY_BOT_SYNTAX, "Methods");

    /**
     * Four segments deep: FactoryBot, Syntax, Default, DSL, derived from
     * FACTORY_BOT_SYNTAX_DEFAULT, which must therefore be declared first.
     */
    public static final FQN FACTORY_BOT_SYNTAX_DEFAULT_DSL = FQN.Builder.concat(FACTORY_BOT_SYNTAX_DEFAULT, "DSL");
    public static final FQN FACTORY_BOT_SYNTAX_DEFAULT_MODIFY_DSL = FQN.Builder.concat(FACTORY_BOT_SYNTAX_DEFAULT, "ModifyDSL");

    /**
     * define and modify sit directly under the root rather than under a nested namespace.
     */
    public static final FQN FACTORY_BOT_DEFINE = FQN.Builder.concat(FACTORY_BOT, "define");
    public static final FQN FACTORY_BOT_MODIFY = FQN.Builder.concat(FACTORY_BOT, "modify");

    // DSL methods:
    public static final FQN FACTORY_BOT_DEFINITION_PROXY_ASSOCIATION = FQN.Builder.concat(FACTORY_BOT_DEFINITION_PROXY, "association");
    public static final FQN FACTORY_BOT_DEFINITION_PROXY_FACTORY = FQN.Builder.concat(FACTORY_BOT_DEFINITION_PROXY, "factory");
    public static final FQN FACTORY_BOT_DEFINITION_PROXY_SEQUENCE = FQN.Builder.concat(FACTORY_BOT_DEFINITION_PROXY, "sequence");

    // DSL methods:
    public static final FQN FACTORY_BOT_SYNTAX_DEFAULT_DSL_FACTORY = FQN.Builder.concat(FACTORY_BOT_SYNTAX_DEFAULT_DSL, "factory");
    public static final FQN FACTORY_BOT_SYNTAX_DEFAULT_DSL_SEQUENCE = FQN.Builder.concat(FACTORY_BOT_SYNTAX_DEFAULT_DSL, "sequence");

    // DSL methods:
    public static final FQN FACTORY_BOT_SYNTAX_DEFAULT_MODIFY_DSL_FACTORY = FQN.Builder.concat(FACTORY_BOT_SYNTAX_DEFAULT_MODIFY_DSL, "factory");

    /**
     * The Methods names cover four strategies (attributes_for, build, build_stubbed, create), each
     * in a single, _list and _pair form, twelve constants in all.
     */
    public static final FQN FACTORY_BOT_SYNTAX_METHODS_ATTRIBUTES_FOR = FQN.Builder.concat(FACTORY_BOT_SYNTAX_METHODS, "attributes_for");
    public static final FQN FACTORY_BOT_SYNTAX_METHODS_ATTRIBUTES_FOR_LIST = FQN.Builder.concat(FACTORY_BOT_SYNTAX_METHODS, "attributes_for_list");
    public static final FQN FACTORY_BOT_SYNTAX_METHODS_ATTRIBUTES_FOR_PAIR = FQN.Builder.concat(FACTORY_BOT_SYNTAX_METHODS, "attributes_for_pair");
    public static final FQN FACTORY_BOT_SYNTAX_METHODS_BUILD = FQN.Builder.concat(FACTORY_BOT_SYNTAX_METHODS, "build");
    public static final FQN FACTORY_BOT_SYNTAX_METHODS_BUILD_LIST = FQN.Builder.concat(FACTORY_BOT_SYNTAX_METHODS, "build_list");
    public static final FQN FACTORY_BOT_SYNTAX_METHODS_BUILD_PAIR = FQN.Builder.concat(FACTORY_BOT_SYNTAX_METHODS, "build_pair");
    public static final FQN FACTORY_BOT_SYNTAX_METHODS_BUILD_STUBBED = FQN.Builder.concat(FACTORY_BOT_SYNTAX_METHODS, "build_stubbed");
    public static final FQN FACTORY_BOT_SYNTAX_METHODS_BUILD_STUBBED_LIST = FQN.Builder.concat(FACTORY_BOT_SYNTAX_METHODS, "build_stubbed_list");
    public static final FQN FACTORY_BOT_SYNTAX_METHODS_BUILD_STUBBED_PAIR = FQN.Builder.concat(FACTORY_BOT_SYNTAX_METHODS, "build_stubbed_pair");
    public static final FQN FACTORY_BOT_SYNTAX_METHODS_CREATE = FQN.Builder.concat(FACTORY_BOT_SYNTAX_METHODS, "create");
    public static final FQN FACTORY_BOT_SYNTAX_METHODS_CREATE_LIST = FQN.Builder.concat(FACTORY_BOT_SYNTAX_METHODS, "create_list");
    public static final FQN FACTORY_BOT_SYNTAX_METHODS_CREATE_PAIR = FQN.Builder.concat(FACTORY_BOT_SYNTAX_METHODS, "create_pair");


    /**
     * Private and empty so the class cannot be instantiated; it only holds constants.
     */
    private RubyFactoryBotFqns() {
    }
}
