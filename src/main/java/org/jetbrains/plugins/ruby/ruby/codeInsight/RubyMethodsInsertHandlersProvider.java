/*
 * Provides insert handlers for completion of a fixed set of Array and Hash methods, such as each,
 * map and select, registering each through the base class's describe calls. Every listed method
 * gets the same creator, which returns the one-line block handler whatever method declaration it
 * is given.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.MethodInsertHandlerCreator;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyBlockInsertHandler;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyMethodInsertHandler;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public class RubyMethodsInsertHandlersProvider extends RubyStaticInsertHandlersProvider {

  /**
   * One shared creator serves every method registered below.
   */
  private final static MyMethodInsertHandlerCreator ONE_LINE_BLOCK_INSERT_HANDLER_CREATOR =
          new MyMethodInsertHandlerCreator(RubyBlockInsertHandler.ONE_LINE_BLOCK);

  public final static RubyMethodsInsertHandlersProvider INSTANCE = new RubyMethodsInsertHandlersProvider();

  /**
   * Registration happens once, when the singleton INSTANCE is built.
   */
  private RubyMethodsInsertHandlersProvider() {
    describe("Array", ONE_LINE_BLOCK_INSERT_HANDLER_CREATOR,
             "each", "each_index", "bsearch", "collect", "collect!", "combination", "delete_if", "drop_while", "keep_if", "map", "map!",
             "reverse_each", "select", "take_while");

    describe("Hash", ONE_LINE_BLOCK_INSERT_HANDLER_CREATOR,
             "each", "each_value", "each_key");
  }

  static class MyMethodInsertHandlerCreator implements MethodInsertHandlerCreator {
    private final RubyBlockInsertHandler myInsertHandler;

    private MyMethodInsertHandlerCreator(RubyBlockInsertHandler insertHandler) {
      myInsertHandler = insertHandler;
    }

    @Nullable
    @Override
    public RubyMethodInsertHandler createInsertHandler(@Nullable RPsiElement methodDeclaration) {
      return myInsertHandler;
    }
  }
}
