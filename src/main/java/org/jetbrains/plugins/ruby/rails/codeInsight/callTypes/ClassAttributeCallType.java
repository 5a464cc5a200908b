/*
 * Models a class-level attribute declaration whose plain arguments name attributes and whose
 * hash-like arguments carry options. indexStub and process read the same argument list and derive
 * the same reader and writer flags from options whose text contains "false". They then emit names
 * for each attribute: on the class side name and name=, and name? as well; on the instance side
 * name and name? unless readers are off, and name= unless writers are off. Options are found by
 * substring matching, so both methods skip the same arguments.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.callTypes;

import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.util.Processor;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.PsiElementSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RObjectClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public class ClassAttributeCallType extends RubyEvalCallType {

  public ClassAttributeCallType(@NonNls String commandName) {
    super(commandName);
  }

  /**
   * Indexes both class and instance methods.
   */
  @Override
  public void indexStub(RPossibleCallStub<?> stub, IndexSink sink) {
    // The argument strings come from the stub's stored call data, not from PSI, so indexing works
    // without parsing the file.
    final List<String> args = stub.getCallData().getData(this);

    // An accessor option overrides both flags, e.g. "instance_accessor: false" contains
    // "accessor:" and "false", so reader and writer both become false.
    final boolean accessor = hasAttrSuppressed("accessor", args);
    final boolean reader = !hasAttrSuppressed("reader", args) && !accessor;
    final boolean writer = !hasAttrSuppressed("writer", args) && !accessor;

    // Without an enclosing namespace stub, FQN.INVALID is used as the outer name.
    final RStubNamespaceElement<?> outer = RStubNamespaceElement.getParentNamespaceStub(stub);
    final FQN outerFQN = outer != null ? outer.getFQNWithNesting() : FQN.INVALID;
    // Class-level names are indexed under the singleton class of the outer namespace,
    // instance-level names under the outer namespace itself.
    final FQN objectFQN = RObjectClass.makeSingletonClassFQN(outerFQN);

    // option hashes are not attribute names and are skipped
    for (String arg : args) {
      if (!isAttrHash(arg)) {
        // For an attribute "color" this sinks color, color? and color= under the singleton class,
        // whatever the reader and writer flags are.
        RubyResolutionIndex.sink(FQN.Builder.forceConcat(objectFQN, FQN.Builder.fromString(arg)), sink);
        if (addsPredicateGetter()) {
          RubyResolutionIndex.sink(FQN.Builder.forceConcat(objectFQN, FQN.Builder.fromString(arg + "?")), sink);
        }
        RubyResolutionIndex.sink(FQN.Builder.forceConcat(objectFQN, FQN.Builder.fromString(arg + "=")), sink);

        if (reader) {
          // Instance names go under outerFQN and only when the matching flag is set.
          RubyResolutionIndex.sink(FQN.Builder.forceConcat(outerFQN, FQN.Builder.fromString(arg)), sink);
          if (addsPredicateGetter()) {
            RubyResolutionIndex.sink(FQN.Builder.forceConcat(outerFQN, FQN.Builder.fromString(arg + "?")), sink);
          }
        }
        if (writer) {
          RubyResolutionIndex.sink(FQN.Builder.forceConcat(outerFQN, FQN.Builder.fromString(arg + "=")), sink);
        }
      }
    }
  }

  @Override
  public boolean process(Processor<Symbol> processor, Symbol symbol, RCall call, PsiElement navigationElement) {
    // The arguments are read from the call's data for this call type, matching what indexStub read
    // from the stub.
    final List<String> args = call.getData(this);

    // Unlike indexStub, the predicate symbols are produced regardless of addsPredicateGetter().
    final boolean accessor = hasAttrSuppressed("accessor", args);
    final boolean reader = !hasAttrSuppressed("reader", args) && !accessor;
    final boolean writer = !hasAttrSuppressed("writer", args) && !accessor;

    for (String arg : args) {
      if (!isAttrHash(arg)) {
        // Each symbol goes to the processor immediately, and a false return stops processing and
        // is propagated as false.
        if (!processor.process(new PsiElementSymbol<>(call, arg, Type.CLASS_FIELD_READER))) return false;
        if (!processor.process(new PsiElementSymbol<>(call, arg + "?", Type.CLASS_METHOD))) return false;
        if (!processor.process(new PsiElementSymbol<>(call, arg + "=", Type.CLASS_FIELD_WRITER))) return false;
        // The class-side symbols above are always produced; only these instance-side ones depend
        // on the flags.
        if (reader && !processor.process(new PsiElementSymbol<>(call, arg, Type.FIELD_READER))) return false;
        if (reader && !processor.process(new PsiElementSymbol<>(call, arg + "?", Type.INSTANCE_METHOD))) return false;
        if (writer && !processor.process(new PsiElementSymbol<>(call, arg + "=", Type.FIELD_WRITER))) return false;
      }
    }
    return true;
  }

  /**
   * @return whether predicate getters ({@code name?}) are indexed
   */
  protected boolean addsPredicateGetter() {
    // Subclasses may override this to return false, which removes both the class and the instance
    // name? entries from indexStub only.
    return true;
  }

  /**
   * True when any argument is an option for the given key and its text contains "false" anywhere;
   * an empty list gives false, leaving readers and writers enabled.
   */
  private static boolean hasAttrSuppressed(String parameter, List<String> args) {
    for (String arg : args) {
      if (isAttrHash(parameter, arg) && arg.contains("false")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Only these four option keys count as options; any other argument is treated as an attribute
   * name.
   */
  private static boolean isAttrHash(String arg) {
    return isAttrHash("instance_reader", arg) ||
           isAttrHash("instance_writer", arg) ||
           isAttrHash("instance_accessor", arg) ||
           isAttrHash("default", arg);
  }

  /**
   * Checks whether the argument looks like a hash option with the given key.
   */
  private static boolean isAttrHash(String parameter, String arg) {
    // Because && binds tighter than ||, this is key+":" anywhere, or the key plus "=>" anywhere;
    // e.g. "default: 5" matches by the first test and ":instance_writer => false" by the second.
    return arg.contains(parameter + ":") || arg.contains(parameter) && arg.contains("=>");
  }
}
