package org.jetbrains.plugins.ruby.ruby.codeInsight.types;

public interface RubyStatTypeProvider {
}
