/*
 * Stub for a Ruby class definition. The shared container base keeps the class FQN and its
 * documentation symbols, and this class adds only the superclass FQN, which callers can read from
 * the stub without the PSI tree.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers;

import com.intellij.psi.stubs.StubElement;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RClassStub;

public class RClassStubImpl extends RContainerStubBase<RClass> implements RClassStub {

  /**
   * Holds the superclass name passed as the constructor's fqn argument. It is null when none was
   * given, which matches the nullable getSuperClass.
   */
  private final FQN mySuperClassStub;


  public RClassStubImpl(final StubElement parent, final FQN className,
                        final FQN fqn,
                        final Map<String, DocumentationSymbol> symbols) {
    super(parent, RubyStubElementTypes.CLASS, className, symbols);
    mySuperClassStub = fqn;
  }

  @Override
  @Nullable
  public FQN getSuperClass() {
    return mySuperClassStub;
  }

  @Override
  @NonNls
  public String toString() {
    return "RClassStub:" + getFQN();
  }


  /**
   * Always true, so a class stub is accepted as a namespace.
   */
  @Override
  public boolean isValidNamespace() {
    return true;
  }
}
