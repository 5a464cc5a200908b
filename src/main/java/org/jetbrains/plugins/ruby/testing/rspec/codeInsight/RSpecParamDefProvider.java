/*
 * Declares the argument shapes and literal values that RSpec and rspec-rails DSL calls accept,
 * covering both the Spec:: namespaces and the RSpec:: namespaces. A single definition for Kernel
 * describe/context is registered first, and the remaining describe and context variants copy it in
 * a chain. Each defineParamsCopy names a source registered earlier in this method. The routing and
 * example-group entries link their arguments to Rails controllers, actions, helpers and methods
 * through RailsParamDefUtil.
 */
package org.jetbrains.plugins.ruby.testing.rspec.codeInsight;

import org.jetbrains.plugins.ruby.rails.codeInsight.paramDefs.RailsParamDefUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.paramDefs.NewBaseParamDefProvider;

public class RSpecParamDefProvider extends NewBaseParamDefProvider {

  @Override
  protected void registerParamDefs() {
    // First argument is unconstrained; the options hash limits :type to the listed symbols and
    // accepts any value for :scope and :location.
    paramDef(
      "Kernel",
      list("describe", "context"),
      array(null),
      hash()
        .add(s("type"), mayBeOneOf(s("controller"), s("helper"), s("integration"), s("model"), s("view"), s("routing")))
        .add(s("scope"), null)
        .add(s("location"), null)
    );

    // Through this chain every describe/context variant below ends up with the same Kernel
    // definition.
    defineParamsCopy("RSpec.describe", "Kernel.describe");
    defineParamsCopy("RSpec::Core::DSL.describe", "Kernel.describe");
    defineParamsCopy("RSpec::Core::ExampleGroup.describe", "RSpec::Core::DSL.describe");
    defineParamsCopy("RSpec::Core::ExampleGroup.context", "RSpec::Core::DSL.describe");
    defineParamsCopy("RSpec::Core::ObjectExtensions.describe", "RSpec::Core::DSL.describe");
    defineParamsCopy("RSpec::Core::ObjectExtensions.context", "RSpec::Core::DSL.describe");
    defineParamsCopy("Spec::DSL::Main.describe", "RSpec::Core::DSL.describe");
    defineParamsCopy("Spec::DSL::Main.context", "Spec::DSL::Main.describe");
    defineParamsCopy("Spec::Example::ExampleGroupMethods.describe", "Spec::DSL::Main.describe");
    defineParamsCopy("Spec::Example::ExampleGroupMethods.context", "Spec::DSL::Main.describe");

    // An optional single argument, one of :each, :all or :suite.
    paramDef(
      "RSpec::Core::Hooks",
      list("before", "after"),
      mayBe(mayBeOneOf(s("each"), s("all"), s("suite")))
    );

    paramDef(
      "Spec::Example::BeforeAndAfterHooks",
      list("before", "append_before", "after", "prepend_after"),
      mayBe(mayBeOneOf(s("each"), s("all"), s("suite")))
    );

    // Either a hash whose :action is resolved against the :controller key's value, or a combined
    // controller-and-action reference followed by a hash.
    paramDef(
      "RSpec::Rails::Matchers::RoutingMatchers", "route_to", either(
      hash()
        .add(s("action"), RailsParamDefUtil.actionRef("controller"))
        .add(s("controller"), RailsParamDefUtil.controllerRef()),
      seq(RailsParamDefUtil.controllerWithActionRef(), hash(true))
    )
    );
    defineParamsCopy("RSpec::Matchers.route_to", "RSpec::Rails::Matchers::RoutingMatchers.route_to");

    paramDef(
      "Spec::Rails::Example::RoutingHelpers",
      "route_for",
      hash()
        .add(s("action"), RailsParamDefUtil.actionRef("controller"))
        .add(s("controller"), RailsParamDefUtil.controllerRef())
    );

    // First argument uses RailsParamDefUtil.linkToMethods; the second is left unconstrained.
    paramDef(
      "Spec::Rails::Example::RoutingHelpers",
      "params_from",
      RailsParamDefUtil.linkToMethods(),
      null
    );

    paramDef(
      "Spec::Rails::Example::ControllerExampleGroup",
      "controller_name",
      RailsParamDefUtil.controllerRef()
    );

    paramDef(
      "Spec::Rails::Example::HelperExampleGroup",
      "helper_name",
      RailsParamDefUtil.helperRef(true)
    );
  }
}
