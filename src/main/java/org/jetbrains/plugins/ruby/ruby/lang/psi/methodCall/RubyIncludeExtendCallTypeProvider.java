package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

/**
 * Registers Ruby's include, extend and prepend calls, which add modules to a class's ancestors.
 */
public class RubyIncludeExtendCallTypeProvider implements RubyCallTypeProvider {
  @Override
  public void registerCallTypes(final RubyCallTypeRegistry registry) {
    // Every include, extend and prepend type goes through the same registration as the core types.
    registry.registerCallTypes(RubyIncludeExtendCallTypes.ALL.toArray(new RubyCallType<?>[0]));
  }
}
