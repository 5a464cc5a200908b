/*
 * Stub for a singleton method definition. It is built like an ordinary method stub but has no
 * scope visibility. It replaces the base's cached nesting FQN with one computed on every call from
 * the nearest parent namespace stub.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.impl.containers;

import com.intellij.psi.stubs.StubElement;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.MethodAnnotationData;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.summary.Summary;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.parser.RubyStubElementTypes;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RSingletonMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RSingletonMethodImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.containers.RSingletonMethodStub;

public class RSingletonMethodStubImpl extends RMethodStubImplBase<RSingletonMethod> implements RSingletonMethodStub {

  public RSingletonMethodStubImpl(final StubElement parent,
                                  final @NotNull FQN methodName,
                                  final @NotNull List<ArgumentInfo> argumentInfos,
                                  final @Nullable Summary summary,
                                  final MethodAnnotationData data) {
    // The data parameter carries no annotation here, but the base constructor declares it NotNull,
    // so null must not be passed.
    super(parent, RubyStubElementTypes.SINGLETON_METHOD, methodName, argumentInfos, summary, data);
  }

  /**
   * Finds the parent namespace stub, and with none returns this method's own FQN unchanged.
   * Otherwise it takes the parent's nesting FQN, which may itself be computed up the chain, and
   * combines it with this FQN through RSingletonMethodImpl.possiblyMergeDuplicatingReceiver.
   * Nothing is cached, so every call repeats the walk.
   */
  @NotNull
  @Override
  public FQN getFQNWithNesting() {
    final RStubNamespaceElement<?> parentStub = RStubNamespaceElement.getParentNamespaceStub(this);
    final FQN ownFqn = getFQN();
    if (parentStub == null) {
      return ownFqn;
    }
    final FQN parentFQN = parentStub.getFQNWithNesting();
    return RSingletonMethodImpl.possiblyMergeDuplicatingReceiver(ownFqn, parentFQN);
  }
}
