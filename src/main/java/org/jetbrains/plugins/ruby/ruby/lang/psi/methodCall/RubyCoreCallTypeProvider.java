package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import static org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypes.*;

/**
 * Registers the call types of Ruby's core held in RubyCallTypes: require and load, attribute
 * accessors, visibility modifiers, method definition and aliasing, Struct, Class and Module
 * creation, the eval blocks, raise and send.
 */
public class RubyCoreCallTypeProvider implements RubyCallTypeProvider {
  @Override
  public void registerCallTypes(final RubyCallTypeRegistry registry) {
    // All of the core types are handed to the registry in one call. A core type left out here is
    // not registered by this provider.
    registry.registerCallTypes(REQUIRE_CALL, REQUIRE_RELATIVE_CALL, LOAD_CALL, AUTOLOAD_CALL, AUTOLOAD_AT_CALL,
                               AUTOLOAD_UNDER_CALL, CLASS_EVAL, MODULE_EVAL, INSTANCE_EVAL, STRUCT_NEW, CLASS_NEW,
                               MODULE_NEW, INCLUDED_DO, ATTR_READER_CALL, ATTR_CALL, ATTR_WRITER_CALL, ATTR_ACCESSOR_CALL,
                               DEFINE_METHOD_CALL, DEFINE_SINGLETON_METHOD_CALL, PRIVATE_CALL, PROTECTED_CALL, PUBLIC_CALL,
                               ALIAS_METHOD_CALL, RAISE_CALL, FAIL_CALL, SEND_CALL);
  }
}
