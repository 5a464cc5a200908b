/*
 * Registers the inherited class grouping rule, built with the flag false.
 */
package org.jetbrains.plugins.ruby.ruby.lang.findUsages;

public class RubyPluginClassGroupingRuleProvider extends RubyClassGroupingRuleProvider{

  public RubyPluginClassGroupingRuleProvider() {
    super(false);
  }
}
