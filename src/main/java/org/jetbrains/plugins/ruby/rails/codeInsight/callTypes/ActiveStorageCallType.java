/*
 * Turns each argument of a Ruby call into a field-reader symbol, both when stub indexes are built
 * and when symbols are resolved. indexArgument records a qualified name for each argument in the
 * resolution index. processArgument wraps the argument in a PsiElementSymbol of type FIELD_READER
 * under the given parent.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.callTypes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

/**
 * Produces a {@link Type#FIELD_READER} for each argument.
 */
public class ActiveStorageCallType extends RubyEvalCallType {
  public ActiveStorageCallType(@NonNls String commandName) {
    super(commandName);
  }

  @Override
  protected void indexArgument(RPossibleCallStub<?> stub, IndexSink sink, @NotNull String arg) {
    // The index key is the argument qualified by getFQNForStub for this stub.
    RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(stub, arg), sink);
  }

  @Override
  protected boolean processArgument(Symbol parent, RCall call, Processor<Symbol> processor, String arg, PsiElement navigationElement) {
    // The processor's boolean is passed back, so a false result can end the walk over the
    // remaining arguments.
    return processor.process(new PsiElementSymbol<>(call, arg, Type.FIELD_READER, parent));
  }
}
