/*
 * Stub for a Ruby module definition. It passes the module FQN and its documentation symbols to the
 * container base under the MODULE element type and adds no state of its own.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers;

import com.intellij.psi.stubs.StubElement;

import java.util.Map;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RModuleStub;

public class RModuleStubImpl extends RContainerStubBase<RModule> implements RModuleStub {

  public RModuleStubImpl(final StubElement parent,
                         final FQN moduleName,
                         final Map<String, DocumentationSymbol> members) {
    super(parent, RubyStubElementTypes.MODULE, moduleName, members);
  }

  @Override
  @NonNls
  public String toString() {
    return "RModuleStub:" + getFQN();
  }

  /**
   * Always true, the same answer the class stub gives, so module stubs are accepted as namespaces.
   */
  @Override
  public boolean isValidNamespace() {
    return true;
  }
}
