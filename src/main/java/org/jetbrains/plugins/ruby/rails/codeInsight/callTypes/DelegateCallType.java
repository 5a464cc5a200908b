/*
 * Models delegate calls: each string the arguments evaluate to names a method that becomes an
 * instance method, optionally prefixed, forwarded to the :to target. getCallData evaluates a call
 * once into MyData, and the storage operator writes and reads that data in stub streams in a fixed
 * order. indexStub sinks the prefixed names into the resolution and symbol-name indexes. process
 * wraps each name in a MyPsiElement and emits a DelegateProducedSymbol. MyPsiElement keeps both
 * the prefixed name and the argument name, so a rename edits only the argument text.
 */
package org.jetbrains.plugins.ruby.rails.codeInsight.callTypes;

import com.intellij.icons.AllIcons;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.ArgumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.DelegateProducedSymbol;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.interpret.RubyInterpretUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall.RCallNavigator;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubyResolutionIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.indexes.RubySymbolNameIndex;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyEvalCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.RStubNamespaceElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.StringRefList;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

/**
 * Handles {@code delegate} definitions; only the {@code :to} and {@code :prefix} options are taken into account.
 */
public final class DelegateCallType extends RubyCallType<DelegateCallType.MyData> {
  /**
   * The constructor is private, so this is the only instance and instanceof checks such as
   * getPrefix identify the type.
   */
  public static final DelegateCallType INSTANCE = new DelegateCallType();

  private DelegateCallType() {
    super("delegate");
  }

  @NotNull
  @Override
  public MyData getCallData(@NotNull RPossibleCall call) {
    // Every argument, options included, is evaluated, and each may contribute zero or more strings
    // to the delegate list.
    final List<String> delegates = call.getArguments().stream()
                                       .flatMap(arg -> RubyEvalCallType.evaluateArgument(arg, true).getAllStrings().stream())
                                       .collect(Collectors.toList());
    // A missing :to option yields "", keeping MyData's fields non-null.
    final String to = RubyInterpretUtil.evaluateOptionValue(call, "to", "");
    // If :to evaluates to "user", then "prefix: true" gives "user_", a prefix evaluating to
    // "owner" gives "owner_", and no prefix gives "".
    final String prefix = Optional.ofNullable(RubyInterpretUtil.evaluateOptionValue(call, "prefix"))
                                  .map(p -> p.equals("true") ? to : p)
                                  .map(p -> p + "_")
                                  .orElse("");

    return new MyData(delegates, to, prefix);
  }

  @Override
  public void indexStub(@NotNull RPossibleCallStub<?> stub, @NotNull IndexSink sink) {
    final MyData data = stub.getCallData().getData(this);
    for (String delegate : data.myDelegates) {
      // Index keys include the prefix, e.g. delegate "name" with prefix "user_" is indexed as
      // "user_name".
      RubyResolutionIndex.sink(RStubNamespaceElement.getFQNForStub(stub, data.myPrefix + delegate), sink);
      // The same prefixed name is also recorded as a bare symbol name, without namespace
      // qualification.
      sink.occurrence(RubySymbolNameIndex.KEY, data.myPrefix + delegate);
    }
  }

  @Override
  public boolean isCompatible(@NotNull RPossibleCall call) {
    // Calls without arguments are not treated as delegate calls.
    return !call.getArguments().isEmpty();
  }

  @Override
  public boolean isPersistent() {
    return true;
  }

  @Override
  public boolean process(Processor<Symbol> processor, Symbol symbol, RCall call, PsiElement navigationElement) {
    final MyData data = call.getData(this);
    for (String delegate : data.myDelegates) {
      // The symbol's name carries the prefix, while the navigation name stays the raw argument, so
      // navigation lands on the argument as written.
      if (!processor.process(createSymbol(new MyPsiElement(call, data.myPrefix + delegate, delegate), symbol, data.myTo))) {
        return false;
      }
    }
    return true;
  }

  @NotNull
  @Override
  protected StorageOperator<MyData> getStorageOperator() {
    return new StorageOperator<MyData>() {
      @NotNull
      @Override
      protected Storage<MyData> createStorage(@NotNull MyData data) {
        // Data computed by getCallData is returned as is, without copying.
        return () -> data;
      }

      @NotNull
      @Override
      protected Storage<MyData> readCallData(@NotNull StubInputStream inputStream) throws IOException {
        // Reads must follow the order writeCallData uses (delegate list, then to, then prefix), or
        // the fields get swapped; notNullize maps null names back to "".
        final List<String> delegates = StringRefList.deserialize(inputStream).getStrings();
        final String to =  StringUtil.notNullize(inputStream.readNameString());
        final String prefix =  StringUtil.notNullize(inputStream.readNameString());
        return () -> new MyData(delegates, to, prefix);
      }

      @Override
      protected void writeCallData(@NotNull Storage<MyData> storage, @NotNull StubOutputStream outputStream) throws IOException {
        final MyData data = storage.getData();
        // This write order is the contract readCallData depends on.
        StringRefList.serialize(data.myDelegates, outputStream);
        outputStream.writeName(data.myTo);
        outputStream.writeName(data.myPrefix);
      }
    };
  }

  @NotNull
  public static String getPrefix(@NotNull RPossibleCall call) {
    final RubyCallType<?> callType = call.getCallType();
    // Calls of any other type yield "", so callers can concatenate the result without a check.
    return callType instanceof DelegateCallType ? call.getData((DelegateCallType)callType).myPrefix : "";
  }

  @NotNull
  private static Symbol createSymbol(@NotNull MyPsiElement declaration, @NotNull Symbol parent, @NotNull String to) {
    // Delegated names are always produced as instance methods, whatever the :to target is.
    return new DelegateProducedSymbol(declaration, declaration.getName(), declaration.myNavigationElementName, to, Type.INSTANCE_METHOD, parent);
  }

  public static final class MyData {
    private final List<String> myDelegates;
    private final String myTo;
    private final String myPrefix;

    public MyData(@NotNull List<String> delegates, @NotNull String to, @NotNull String prefix) {
      myDelegates = delegates;
      myTo = to;
      myPrefix = prefix;
    }

    @Override
    public boolean equals(@Nullable Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;
      MyData data = (MyData)o;
      // Equality covers all three fields, matching hashCode below.
      return myDelegates.equals(data.myDelegates) &&
             myTo.equals(data.myTo) &&
             myPrefix.equals(data.myPrefix);
    }

    @Override
    public int hashCode() {
      return Objects.hash(myDelegates, myTo, myPrefix);
    }

    @NotNull
    @Override
    public String toString() {
      return String.format("MyData{myDelegates=%s, myTo='%s', myPrefix='%s'}", myDelegates, myTo, myPrefix);
    }
  }

  public static final class MyPsiElement extends ArgumentFakePsiElement {
    /**
     * The argument text before the prefix is added; myName from the superclass holds the prefixed
     * name.
     */
    private final String myNavigationElementName;

    /**
     * @param name resulting method name, including the prefix
     * @param navigationElementName name of the delegated method as written in the call arguments
     * @see DelegateProducedSymbol
     */
    private MyPsiElement(@NotNull RCall call, @NotNull String name, @NotNull String navigationElementName) {
      super(call, name);
      myNavigationElementName = navigationElementName;
    }

    @Override
    public boolean equals(@Nullable Object o) {
      if (this == o) return true;
      if (!super.equals(o)) return false;
      final MyPsiElement element = (MyPsiElement)o;
      return myNavigationElementName.equals(element.myNavigationElementName);
    }

    @NotNull
    public Icon getIcon() {
      return AllIcons.Nodes.Method;
    }

    @Override
    public int hashCode() {
      // Combines the superclass hash with the extra field that equals also compares.
      return (super.hashCode()*31)+myNavigationElementName.hashCode();
    }

    @Override
    @NotNull
    public String getTypeName() {
      return RBundle.message("delegated.method");
    }

    /**
     * @return the argument naming the delegated method, without {@link DelegateCallType#getPrefix(RPossibleCall)}
     */
    @Override
    @Nullable
    public PsiElement getNameIdentifier() {
      return getArgumentByName(myNavigationElementName);
    }

    /**
     * Renames the delegated argument; the new name must keep the prefix.
     */
    @Override
    @Nullable
    public PsiElement setName(@NotNull String newName) throws IncorrectOperationException {
      // The prefix is recovered by trimming the argument name off myName, e.g. "user_name" minus
      // "name" gives "user_".
      final String prefix = StringUtil.trimEnd(myName, myNavigationElementName);
      // The prefix comes from the options, not from this argument, so a new name that drops or
      // changes it cannot be applied and is rejected.
      if (!newName.startsWith(prefix)) {
        throw new IncorrectOperationException();
      }

      final PsiElement id = getNameIdentifier();

      // If the argument cannot be found or cannot be renamed, nothing changes and null is
      // returned.
      if (!(id instanceof PsiNamedElement)) {
        return null;
      }

      // The prefix is stripped before renaming the argument, e.g. "user_email" becomes "email".
      final String newNavigationElementName = StringUtil.trimStart(newName, prefix);
      final PsiElement newId = ((PsiNamedElement)id).setName(newNavigationElementName);
      // The call is looked up from the element returned by setName, and null is returned if no
      // enclosing call is found.
      final RCall newCall = RCallNavigator.getByRArgument(newId);

      return newCall != null ? new MyPsiElement(newCall, newName, newNavigationElementName) : null;
    }
  }
}
