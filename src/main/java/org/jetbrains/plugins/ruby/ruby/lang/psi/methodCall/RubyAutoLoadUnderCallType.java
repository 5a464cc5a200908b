package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import org.jetbrains.annotations.NonNls;

/**
 * Call type for 'autoload_under' calls (autoload_under "dir" do ... end): the argument names the
 * folder that the block's autoloads are found under, resolved as the file calls' paths are.
 */
public class RubyAutoLoadUnderCallType extends RubyFileCallType {
  /**
   * The id is the command name, passed unchanged to the file call type.
   */
  public RubyAutoLoadUnderCallType(@NonNls final String id) {
    super(id);
  }
}
