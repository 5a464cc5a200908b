// Stand-in for the host platform's com.intellij.psi.impl.cache.impl.todo.LexerBasedTodoIndexer.
package com.intellij.psi.impl.cache.impl.todo;

import com.intellij.lexer.Lexer;
import com.intellij.psi.impl.cache.impl.OccurrenceConsumer;

/** Counts the to-do items of a file by running a filtering lexer over it ("todoIndexer"). */
public abstract class LexerBasedTodoIndexer {
  /**
   * Only the lexer factory is here; the platform's indexer also maps files to their to-do counts.
   */
  public abstract Lexer createLexer(OccurrenceConsumer consumer);
}
