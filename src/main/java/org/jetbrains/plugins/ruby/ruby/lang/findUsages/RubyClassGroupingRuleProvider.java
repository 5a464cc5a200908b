package org.jetbrains.plugins.ruby.ruby.lang.findUsages;

public class RubyClassGroupingRuleProvider {
}
