/*
 * Recognises mailbox classes: a class counts when its symbol inherits from ActionMailbox::Base,
 * unless it is ApplicationMailbox itself. The RClass overload resolves the class's symbol first
 * and answers false when there is none.
 */
package org.jetbrains.plugins.ruby.rails.model;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.SymbolUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util.SymbolHierarchy;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;

public final class RailsMailbox {
  public static final FQN ACTION_MAILBOX_BASE_FQN = FQN.of("ActionMailbox::Base");
  public static final FQN APPLICATION_MAILBOX_FQN = FQN.of("ApplicationMailbox");

  private RailsMailbox() {
  }

  public static boolean isMailbox(@NotNull RClass rClass) {
      final Symbol symbol = SymbolUtil.getSymbolByContainer(rClass, null);
      return symbol != null && isMailbox(symbol);
  }

  public static boolean isMailbox(@NotNull final Symbol symbol) {
      // Inheritance is checked first, and the name test excludes only the exact nesting-qualified
      // ApplicationMailbox FQN, so its subclasses still qualify.
      return SymbolHierarchy.isInheritor(symbol, ACTION_MAILBOX_BASE_FQN, null) &&
              !symbol.getFQNWithNesting().equals(APPLICATION_MAILBOX_FQN);
  }
}
