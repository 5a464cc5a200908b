/*
 * Handles dynamic calls whose string arguments declare symbols in the enclosing namespace.
 * Arguments are evaluated to constant strings and kept only if they look like valid method names.
 * Each name is indexed as an FQN under the stub's namespace, and the namespace itself is recorded
 * in the dynamic-declarations and completion indexes. While symbols are being processed, each
 * argument becomes a PsiElementSymbol of mySymbolType.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.openapi.util.registry.Registry;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.Processor;

import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.ConstantStringInferenceResult;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValueUtil;
import org.jetbrains.plugins.ruby.ruby.inspections.naming.RubyInstanceMethodNamingConventionInspection;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyDynamicMethodsDeclarationsIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

/**
 * This class is responsible for declaration of symbols defined by some dynamic calls
 */
public class RubySymbolDefiningCallType extends RubyEvalCallType {
  /**
   * Type given to every symbol this call declares; the single-argument constructor uses
   * FIELD_READER.
   */
  protected Type mySymbolType;

  public RubySymbolDefiningCallType(@NonNls String id) {
    this(id, Type.FIELD_READER);
  }

  public RubySymbolDefiningCallType(@NonNls String id, Type type) {
    super(id);
    mySymbolType = type;
  }

  @Override
  @NotNull
  public StringValue evaluateArgument(@NotNull RPsiElement element) {
    // When no constant strings can be inferred, evaluation falls back to the parent class.
    StringValue value = ConstantStringInferenceResult.getStringRepresentation(element);
    if (value.getNumberOfStrings() == 0) {
      return super.evaluateArgument(element);
    }

    //We should filter out names that violate the regex, since these names won't be useful anyway
    List<StringValue> allStrings = value.getAllStrings().stream()
            .filter(s -> s.length() <= Registry.intValue("ruby.code.completion.instance.method.max.length", 100) &&
                         s.matches(RubyInstanceMethodNamingConventionInspection.DEFAULT_REGEX))
            .map(StringValueUtil::createConstantStringValue)
            .collect(Collectors.toList());
    // Keeps only strings no longer than the registry limit (default 100) that match the
    // naming-convention regex, so if every string fails, the union is built from an empty list.
    return StringValueUtil.createStringValueUnion(allStrings);
  }

  @Override
  public void indexStub(RPossibleCallStub<?> stub, IndexSink sink) {
    // The parent's index entries are added first; a stub with no enclosing namespace stops after
    // them.
    super.indexStub(stub, sink);

    RStubNamespaceElement<?> parentNamespaceStub = RStubNamespaceElement.getParentNamespaceStub(stub);
    if (parentNamespaceStub == null) return;

    // The namespace's full path with nesting is the key in both indexes below.
    String className = parentNamespaceStub.getFQNWithNesting().getFullPath();
    sink.occurrence(RubyDynamicMethodsDeclarationsIndex.KEY, className);
    sink.occurrence(RubyResolutionIndex.ForCompletion.KEY, className);
  }

  @Override
  protected void indexArgument(RPossibleCallStub<?> stub, IndexSink sink, @NotNull String arg) {
    // Each argument name is indexed as an FQN resolved against the stub's namespace.
    RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(stub, arg), sink);
  }

  @Override
  protected boolean processArgument(Symbol parent, RCall call, Processor<Symbol> processor, String argument, PsiElement invocationPoint) {
    // One symbol is created per argument, with the call as its element and parent as its owner;
    // false is returned only when the processor asks to stop.
    if (!processor.process(new PsiElementSymbol<>(call, argument, mySymbolType, parent))) return false;
    return true;
  }
}
