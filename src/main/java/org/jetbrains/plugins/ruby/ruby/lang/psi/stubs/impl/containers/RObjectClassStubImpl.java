package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers;

import com.intellij.psi.stubs.StubElement;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RObjectClassStub;

/**
 * Stub for a singleton class body (class &lt;&lt; obj). It is a namespace when its object is known.
 */
public class RObjectClassStubImpl extends RContainerStubBase<RObjectClass> implements RObjectClassStub {
  /**
   * The object of class << obj becomes this stub's FQN. FQN.INVALID means the object is unknown.
   */
  public RObjectClassStubImpl(final StubElement parent, final FQN classObject, final Map<String, DocumentationSymbol> members) {
    super(parent, RubyStubElementTypes.OBJECT_CLASS, classObject, members);
  }

  @Override
  @NonNls
  public String toString() {
    // Text for debugging only.
    return "RObjectClassStub:" + getFQN();
  }

  /**
   * An object that could not be parsed is stored as FQN.INVALID and opens no namespace.
   */
  @Override
  public boolean isValidNamespace() {
    // Compared by identity with the shared FQN.INVALID instance.
    return getFQN() != FQN.INVALID;
  }
}
