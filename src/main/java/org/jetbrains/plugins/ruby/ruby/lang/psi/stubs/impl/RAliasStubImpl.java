/*
 * Stub for a Ruby alias statement that keeps the old and new names as string references and
 * resolves them to strings when read. It is attached to its parent under the ALIAS_STATEMENT
 * element type.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl;

import com.intellij.psi.stubs.StubBase;
import com.intellij.psi.stubs.StubElement;
import com.intellij.util.io.StringRef;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.RAliasStatement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RAliasStub;

public class RAliasStubImpl extends StubBase<RAliasStatement> implements RAliasStub {
  /**
   * The name being aliased; getOldName reads it through StringRef.getString.
   */
  private final StringRef myOldName;
  /**
   * The name introduced by the alias.
   */
  private final StringRef myNewName;

  public RAliasStubImpl(StubElement parent,
                        StringRef oldName,
                        StringRef newName) {
    // The element type passed here binds this stub to alias statements, whatever parent is given.
    super(parent, RubyStubElementTypes.ALIAS_STATEMENT);
    myOldName = oldName;
    myNewName = newName;
  }

  @Override
  public @NotNull String getOldName() {
    return myOldName.getString();
  }

  @Override
  public @NotNull String getNewName() {
    return myNewName.getString();
  }
}
