package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

public class RubyCallType<T> {
}
