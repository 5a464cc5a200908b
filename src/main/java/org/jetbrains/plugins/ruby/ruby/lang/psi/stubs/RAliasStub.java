package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;

/**
 * Stub of an alias statement (alias new_name old_name).
 */
public interface RAliasStub extends RStubElement<RAliasStatement> {
  /**
   * The existing name, written second in alias new_name old_name.
   */
  @NotNull
  String getOldName();

  /**
   * The name being introduced, written first.
   */
  @NotNull
  String getNewName();
}
