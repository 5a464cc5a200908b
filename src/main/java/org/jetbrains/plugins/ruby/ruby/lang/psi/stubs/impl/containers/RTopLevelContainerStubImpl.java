/*
 * Stub for a top-level container that holds only its name as the FQN, under the
 * TOP_LEVEL_CONTAINER element type. It carries no documentation symbols, so the base always gets
 * an immutable empty map.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers;

import com.intellij.psi.stubs.StubElement;

import java.util.Collections;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RTopLevelContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RTopLevelContainerStub;

public class RTopLevelContainerStubImpl extends RContainerStubBase<RTopLevelContainer> implements RTopLevelContainerStub {

  /**
   * Unlike the class and module stubs, this class does not override isValidNamespace.
   */
  public RTopLevelContainerStubImpl(StubElement parent, FQN name) {
    super(parent, RubyStubElementTypes.TOP_LEVEL_CONTAINER, name, Collections.emptyMap());
  }

  @Override
  @NonNls
  public String toString() {
    return "RTopLevelContainerStub:" + getFQN();
  }
}
