package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls;

public interface RCallStub {
}
