/*
 * Treats each name passed to a field call as a pair of generated accessor methods. At indexing
 * time it records a getter name and a setter name in the resolution index. At resolution time it
 * offers a field reader and a field writer symbol that point at the call. Both steps build the
 * names the same way, so what is indexed matches what is resolved.
 */
package org.jetbrains.plugins.ruby.mongoid;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.Processor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.rails.RailsIcons;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public class MongoidFieldCallType extends RubyEvalCallType {

  public MongoidFieldCallType(@NotNull String commandName) {
    super(commandName);

    // Hash arguments such as type: Integer are not taken as names, so only the leading name
    // becomes a field.
    withSkipHashArguments();
    withIcon(RailsIcons.EXPLICIT_ICON_DB_FIELD);
  }

  @Override
  protected void indexArgument(RPossibleCallStub<?> stub, IndexSink indexSink, @NotNull String arg) {
    RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(stub, arg), indexSink); // Getter call
    RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(stub, arg + "="), indexSink); // Setter call
  }

  @Override
  protected boolean processArgument(Symbol parent, RCall expression, Processor<Symbol> processor, String argument, PsiElement invocationPoint) {
    // Stops as soon as the processor returns false, so a caller that is satisfied by the getter
    // never sees the setter; field :age offers age, then age=.
    if (!processor.process(new PsiElementSymbol<>(expression, argument, Type.FIELD_READER, parent))) return false;
    if (!processor.process(new PsiElementSymbol<>(expression, argument + "=", Type.FIELD_WRITER, parent))) return false;
    return true;
  }

}
