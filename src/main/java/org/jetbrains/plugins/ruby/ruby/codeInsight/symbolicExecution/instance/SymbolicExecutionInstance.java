package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.instance;

public interface SymbolicExecutionInstance<T,U> {
}
