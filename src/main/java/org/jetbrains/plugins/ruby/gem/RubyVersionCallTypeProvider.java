/*
 * Registers a single call type with the registry: an eval-style call named "ruby" that skips hash
 * arguments.
 */
package org.jetbrains.plugins.ruby.gem;

import java.util.List;

import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeProvider;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeRegistry;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;

public class RubyVersionCallTypeProvider implements RubyCallTypeProvider {
  /**
   * Public and static, so other code can refer to this same call type instance.
   */
  public static final RubyCallType<List<String>> RUBY_CALL = new RubyEvalCallType("ruby").withSkipHashArguments();

  @Override
  public void registerCallTypes(RubyCallTypeRegistry registry) {
    registry.registerCallType(RUBY_CALL);
  }
}
