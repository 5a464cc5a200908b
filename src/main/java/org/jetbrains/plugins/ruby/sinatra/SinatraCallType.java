/*
 * Defines a call type for a Sinatra command whose argument names each produce a reader and a
 * writer symbol. At stub indexing time both names go into the resolution index, and at symbol
 * processing time both symbols are handed to the processor, so lookups by either name find the
 * call.
 */
package org.jetbrains.plugins.ruby.sinatra;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public class SinatraCallType extends RubyEvalCallType {
  public SinatraCallType(@NotNull final String commandName) {
    super(commandName);
    // Set up in the constructor so every instance of this call type shares the setting.
    withSkipHashArguments();
  }

  @Override
  protected void indexArgument(final RPossibleCallStub<?> stub, final IndexSink sink, @NotNull final String arg) {
    // Indexing both the plain name and the name with "=" appended keeps the index consistent with
    // the two symbols processArgument produces. For an argument "foo", both "foo" and "foo="
    // resolve here.
    RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(stub, arg), sink);
    RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(stub, arg + "="), sink);
  }


  @Override
  protected boolean processArgument(final Symbol parent,
                                    final RCall call,
                                    final Processor<Symbol> processor,
                                    final String argument,
                                    final PsiElement invocationPoint) {
    // Returning false as soon as the processor declines stops the walk, and the writer symbol is
    // then never offered.
    if (!processor.process(new PsiElementSymbol<>(call, argument, Type.FIELD_READER, parent))) {
      return false;
    }

    if (!processor.process(new PsiElementSymbol<>(call, argument + "=", Type.FIELD_WRITER, parent))) {
      return false;
    }

    return true;
  }
}
