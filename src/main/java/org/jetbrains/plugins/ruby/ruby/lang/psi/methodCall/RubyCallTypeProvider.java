package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

public interface RubyCallTypeProvider {
}
