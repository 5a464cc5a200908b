package org.jetbrains.plugins.ruby.rails.codeInsight.callTypes;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;

/**
 * A call in a model's body that names the model's table explicitly ({@code set_table_name "people"}
 * or {@code self.table_name = "people"}); its data is the evaluated string arguments. The type is
 * its own class so that both forms are found with one instance check.
 */
public final class RailsTableNameCallType extends RubyEvalCallType {
  /**
   * Both the set_table_name and table_name= forms build this one class, differing only in the
   * command name.
   */
  public RailsTableNameCallType(@NotNull final String commandName) {
    super(commandName);
  }
}
