// Stand-in for the host platform's com.intellij.psi.impl.cache.impl.todo.LexerBasedTodoIndexer.
package com.intellij.psi.impl.cache.impl.todo;

public class LexerBasedTodoIndexer {
}
