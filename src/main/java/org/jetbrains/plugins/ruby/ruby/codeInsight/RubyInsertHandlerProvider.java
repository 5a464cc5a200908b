package org.jetbrains.plugins.ruby.ruby.codeInsight;

public interface RubyInsertHandlerProvider {
}
