/*
 * Maps fully qualified method names to insert handler creators that subclasses register through
 * describe, and answers getHandlerFor lookups by a symbol's nested FQN. The static helpers turn a
 * text template holding one <caret> marker into a RubyMethodInsertHandlerCreator that carries the
 * template lines and the caret position.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.MethodInsertHandlerCreator;
import org.jetbrains.plugins.ruby.ruby.codeInsight.completion.RubyMethodInsertHandlerCreator;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.presentation.SymbolLookupUtil;

public abstract class RubyStaticInsertHandlersProvider implements RubyInsertHandlerProvider {

  @NotNull
  private final Map<FQN, MethodInsertHandlerCreator> myFqnToHandler = new HashMap<FQN, MethodInsertHandlerCreator>();

  protected static MethodInsertHandlerCreator blockCallWithoutArgs() {
    return simpleAfterMethod(" <caret> do\n\nend", RubyMethodInsertHandlerCreator.MyAdditionalWhiteSpaceInsertHandler.class);
  }

  protected static MethodInsertHandlerCreator blockCall() {
    return simpleAfterMethod("(<caret>) do\n\nend");
  }

  protected static MethodInsertHandlerCreator simpleAfterMethod(String text) {
    return simpleAfterMethod(text, RubyMethodInsertHandlerCreator.MyRubyMethodInsertHandler.class);
  }

  protected static MethodInsertHandlerCreator simpleAfterMethod(String text, Class<? extends RubyMethodInsertHandlerCreator.MyRubyMethodInsertHandler> handlerClass) {
    int lineNo = 0;
    int column = 0;
    final String[] lines = text.split("\n");
    for(int i = 0; i < lines.length; i++) {
      final String line = lines[i];
      column = line.indexOf("<caret>");
      if (column >= 0) {
        lineNo = i;
        lines[i] = line.replace("<caret>", "");
        break;
      }
    }
    return new RubyMethodInsertHandlerCreator(lines, lineNo, column, handlerClass);
  }

  /**
   * Builds one FQN from the class name and registers each listed method under it. A null creator
   * falls back to a no-signature handler, and a later describe of the same method replaces the
   * earlier entry.
   */
  protected void describe(String classFQN, MethodInsertHandlerCreator creator, String... methods) {
    FQN fqn = FQN.Builder.create(Collections.singletonList(classFQN), false);
    for(String method: methods) {
      FQN methodFQN = FQN.Builder.concat(fqn, method);
      myFqnToHandler.put(methodFQN, creator != null ? creator : SymbolLookupUtil.createNoSignatureHandlerCreator());
    }
  }

  @Nullable
  public MethodInsertHandlerCreator getHandlerFor(@NotNull Symbol symbol) {
    return myFqnToHandler.get(symbol.getFQNWithNesting());
  }
}
