package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

public interface RConstantStub {
}
