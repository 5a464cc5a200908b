package org.jetbrains.plugins.ruby.sinatra;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;

/**
 * Registers one Sinatra call type, for the "template" command, with the Ruby call type registry.
 */
public class SinatraCallTypeProvider implements RubyCallTypeProvider {
  /**
   * One shared instance, exposed so other code can refer to this call type directly.
   */
  public static final RubyCallType<List<String>> TEMPLATE = new SinatraCallType("template");

  @Override
  public void registerCallTypes(final RubyCallTypeRegistry registry) {
    registry.registerCallType(TEMPLATE);
  }
}
