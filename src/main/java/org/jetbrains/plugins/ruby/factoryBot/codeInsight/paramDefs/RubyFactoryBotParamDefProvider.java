/*
 * Declares the argument shapes of FactoryBot DSL and build strategy methods, so completion,
 * resolution and inspection know which positions hold factory names, attribute readers or traits.
 * registerParamDefs binds each method FQN from RubyFactoryBotFqns to positional parameter
 * definitions. In these, hash() describes keyword options and array() repeated values. The private
 * helpers hand out the shared instances of the reference parameters, and arguments marked any()
 * are left unchecked.
 */
package org.jetbrains.plugins.ruby.factoryBot.codeInsight.paramDefs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ArgumentValueParamDependency;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.NewBaseParamDefProvider;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDef;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.ParamDefExpressionConvertable;

import static org.jetbrains.plugins.ruby.factoryBot.codeInsight.symbols.fqn.RubyFactoryBotFqns.*;

public final class RubyFactoryBotParamDefProvider extends NewBaseParamDefProvider {
  @Override
  protected void registerParamDefs() {
    // For association, the first argument names an attribute reader of the enclosing factory's
    // model, and the factory: option names the factory used to build it.
    paramDef(
      FACTORY_BOT_DEFINITION_PROXY_ASSOCIATION,
      attributeReaderRef(),
      hash().add(
        s("factory"),
        factoryRef()
      )
    );

    paramDef(
      FACTORY_BOT_DEFINITION_PROXY_SEQUENCE,
      attributeReaderRef(),
      any()
    );

    // In a factory definition, the name is checked through classifiableRefAsFactoryName. parent:
    // must name another factory, class: a class, and traits: a list of traits, while aliases:
    // takes free values.
    paramDef(
      FACTORY_BOT_SYNTAX_DEFAULT_DSL_FACTORY,
      classifiableRefAsFactoryName(),
      hash()
        .add(s("aliases"), array(any()))
        .add(s("class"), classRef())
        .add(s("parent"), factoryRef())
        .add(s("traits"), array(traitRef()))
    );
    // A factory nested inside a definition block uses exactly the same argument shape as a
    // top-level one.
    paramDefCopy(
      FACTORY_BOT_DEFINITION_PROXY_FACTORY,
      FACTORY_BOT_SYNTAX_DEFAULT_DSL_FACTORY
    );

    paramDef(
      FACTORY_BOT_SYNTAX_DEFAULT_DSL_SEQUENCE,
      any(),
      any(),
      hash().add(s("aliases"), array(any()))
    );

    paramDef(
      FACTORY_BOT_SYNTAX_DEFAULT_MODIFY_DSL_FACTORY,
      factoryRef(),
      hash()
    );

    paramDef(
      FACTORY_BOT_SYNTAX_METHODS_ATTRIBUTES_FOR,
      factoryRef(),
      array(traitRef()),
      hash()
    );

    // The _list strategies take a count as the second argument, hence the extra any() before the
    // traits; the _pair variants take no count.
    paramDef(
      FACTORY_BOT_SYNTAX_METHODS_ATTRIBUTES_FOR_LIST,
      factoryRef(),
      any(),
      array(traitRef()),
      hash()
    );

    paramDef(
      FACTORY_BOT_SYNTAX_METHODS_ATTRIBUTES_FOR_PAIR,
      factoryRef(),
      array(traitRef()),
      hash()
    );

    paramDef(
      FACTORY_BOT_SYNTAX_METHODS_BUILD,
      factoryRef(),
      array(traitRef()),
      hash()
    );

    paramDef(
      FACTORY_BOT_SYNTAX_METHODS_BUILD_LIST,
      factoryRef(),
      any(),
      array(traitRef()),
      hash()
    );

    paramDef(
      FACTORY_BOT_SYNTAX_METHODS_BUILD_PAIR,
      factoryRef(),
      array(traitRef()),
      hash()
    );

    paramDef(
      FACTORY_BOT_SYNTAX_METHODS_BUILD_STUBBED,
      factoryRef(),
      array(traitRef()),
      hash()
    );

    paramDef(
      FACTORY_BOT_SYNTAX_METHODS_BUILD_STUBBED_LIST,
      factoryRef(),
      any(),
      array(traitRef()),
      hash()
    );

    paramDef(
      FACTORY_BOT_SYNTAX_METHODS_BUILD_STUBBED_PAIR,
      factoryRef(),
      array(traitRef()),
      hash()
    );

    paramDef(
      FACTORY_BOT_SYNTAX_METHODS_CREATE,
      factoryRef(),
      array(traitRef()),
      hash()
    );

    paramDef(
      FACTORY_BOT_SYNTAX_METHODS_CREATE_LIST,
      factoryRef(),
      any(),
      array(traitRef()),
      hash()
    );

    paramDef(
      FACTORY_BOT_SYNTAX_METHODS_CREATE_PAIR,
      factoryRef(),
      array(traitRef()),
      hash()
    );
  }

  private static @NotNull ParamDef attributeReaderRef() {
    return RubyFactoryBotAttributeReaderRefParam.INSTANCE;
  }

  private static ParamDefExpressionConvertable classifiableRefAsFactoryName() {
    // The predicate holds when the call passes a value for class: or parent:, and maybeIf ties the
    // classifiableRef check of the name to that predicate.
    return maybeIf(
      classifiableRef(),
      context -> new ArgumentValueParamDependency("class").getValue(context) != null ||
                 new ArgumentValueParamDependency("parent").getValue(context) != null
    );
  }

  private static @NotNull ParamDef factoryRef() {
    return RubyFactoryBotFactoryRefParam.INSTANCE;
  }

  private static @NotNull ParamDef traitRef() {
    return RubyFactoryBotTraitRefParam.INSTANCE;
  }
}
