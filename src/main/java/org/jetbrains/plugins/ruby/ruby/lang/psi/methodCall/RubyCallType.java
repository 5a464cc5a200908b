package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.Processor;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Icon;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

/**
 * The kind of a call, found from its command (attr_reader, include, require, ...). A call type
 * reads its data from the call's PSI, keeps it in the call's stub (when it is persistent), adds
 * the names that the call defines to the indexes, and contributes the symbols and references that
 * the call creates.
 *
 * @param <T> the data that the call type reads from a call
 */
public abstract class RubyCallType<T> {
  /**
   * The type of calls that no registered call type accepts.
   */
  public static final RubyCallType<Void> UNKNOWN = new EmptyCallType("$$UNKNOWN$$");

  @NotNull private final String myCommandName;

  protected RubyCallType(@NotNull @NonNls final String commandName) {
    myCommandName = commandName;
  }

  @NotNull
  public String getCommandName() {
    return myCommandName;
  }

  /**
   * The name that a stub stores to find the call type again; unique among persistent call types.
   */
  @NotNull
  public String getUniqueName() {
    return getClass().getName() + ":" + myCommandName;
  }

  /**
   * Reads the call type's data from the call.
   */
  public abstract T getCallData(@NotNull RPossibleCall call);

  /**
   * Calls of a persistent type get stubs, so their data is available without parsing.
   */
  public boolean isPersistent() {
    return false;
  }

  /**
   * True if the call, whose command is this type's command, is of this type.
   */
  public boolean isCompatible(@NotNull final RPossibleCall call) {
    return true;
  }

  /**
   * Reads and writes the data kept in stubs; types that keep no data need not override it.
   */
  @SuppressWarnings("unchecked")
  protected StorageOperator<T> getStorageOperator() {
    return (StorageOperator<T>)StorageOperator.EMPTY;
  }

  /**
   * Adds the names that the call defines to the indexes; nothing by default.
   */
  public void indexStub(@NotNull final RPossibleCallStub<?> stub, @NotNull final IndexSink sink) {
  }

  /**
   * Passes the symbols that the call defines in the context symbol to the processor; returns false
   * if the processor asked to stop. Defines nothing by default.
   */
  public boolean process(@NotNull final Processor<Symbol> processor,
                         @NotNull final Symbol context,
                         @NotNull final RCall call,
                         @Nullable final PsiElement invocationPoint) {
    return true;
  }

  /**
   * Passes the PSI elements of the symbols that the call defines to the processor.
   */
  public boolean processElements(@NotNull final Processor<PsiElement> processor,
                                 @NotNull final Symbol context,
                                 @NotNull final RCall call,
                                 @Nullable final PsiElement invocationPoint) {
    return process(symbol -> {
      final PsiElement element = symbol.getPsiElement();
      return element == null || processor.process(element);
    }, context, call, invocationPoint);
  }

  /**
   * References that the call's arguments hold (to files, methods, ...); none by default.
   */
  @NotNull
  public Collection<? extends PsiReference> createReferences(@NotNull final RPossibleCall call,
                                                             @NotNull final List<RPsiElement> arguments) {
    return Collections.emptyList();
  }

  /**
   * True if a call of this type may be written as an array indexing (foo[...]).
   */
  public boolean canBeArrayIndexing() {
    return false;
  }

  /**
   * True if the statements of the call's block belong to the scope that the call closes over.
   */
  public boolean isClosureStatementsInsideCodeBlock() {
    return false;
  }

  @Nullable
  public Icon getIcon() {
    return null;
  }

  @Override
  public String toString() {
    return getUniqueName();
  }

  /**
   * A stored piece of call data.
   */
  public interface Storage<T> {
    T getData();
  }

  /**
   * Makes, reads and writes the storage of a call type's data.
   */
  public abstract static class StorageOperator<T> {
    /**
     * The operator of call types that keep nothing: it writes and reads no bytes.
     */
    public static final StorageOperator<Void> EMPTY = new StorageOperator<>() {
      @NotNull
      @Override
      protected Storage<Void> createStorage(@NotNull final Void data) {
        return () -> null;
      }

      @NotNull
      @Override
      protected Storage<Void> readCallData(@NotNull final StubInputStream inputStream) {
        return () -> null;
      }

      @Override
      protected void writeCallData(@NotNull final Storage<Void> storage, @NotNull final StubOutputStream outputStream) {
      }
    };

    @NotNull
    protected abstract Storage<T> createStorage(@NotNull T data);

    @NotNull
    protected abstract Storage<T> readCallData(@NotNull StubInputStream inputStream) throws IOException;

    protected abstract void writeCallData(@NotNull Storage<T> storage, @NotNull StubOutputStream outputStream) throws IOException;

    /**
     * The data that the storage keeps.
     */
    protected T getCallData(@NotNull final Storage<T> storage) {
      return storage.getData();
    }
  }

  /**
   * A call's type with its data. Made from the PSI, the data is read when first asked for, so a
   * type that has no data (or does not accept the call) is never asked for it.
   */
  public static final class Data<T> {
    @NotNull private final RubyCallType<T> myCallType;
    @Nullable private Storage<T> myStorage;
    @Nullable private final RPossibleCall myCall;

    private Data(@NotNull final RubyCallType<T> callType, @Nullable final Storage<T> storage, @Nullable final RPossibleCall call) {
      myCallType = callType;
      myStorage = storage;
      myCall = call;
    }

    @NotNull
    public static <T> Data<T> createData(@NotNull final RubyCallType<T> callType, @NotNull final RPossibleCall call) {
      return new Data<>(callType, null, call);
    }

    @NotNull
    public static Data<?> createData(@NotNull final RPossibleCall call) {
      return createData(call.getCallType(), call);
    }

    /**
     * The data of the call that the block is given to.
     */
    @NotNull
    public static Data<?> createData(@NotNull final RBlockCall blockCall) {
      return createData(blockCall.getCall());
    }

    @NotNull
    public static <T> Data<T> readStub(@NotNull final RubyCallType<T> callType, @NotNull final StubInputStream inputStream)
      throws IOException {
      return new Data<>(callType, callType.getStorageOperator().readCallData(inputStream), null);
    }

    public void writeStub(@NotNull final StubOutputStream outputStream) throws IOException {
      myCallType.getStorageOperator().writeCallData(getStorage(), outputStream);
    }

    @NotNull
    public RubyCallType<T> getCallType() {
      return myCallType;
    }

    /**
     * The data, for a caller that expects the given call type.
     */
    @SuppressWarnings("unchecked")
    public <D> D getData(@NotNull final RubyCallType<D> expected) {
      assert expected == myCallType : "Call data of " + myCallType + " asked for as " + expected;
      return (D)getStorage().getData();
    }

    /**
     * The data, for a caller that expects one of the given call types; the type of this data must
     * be the first one or among the others.
     */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public final <D> D getData(@Nullable final RubyCallType<?> expected, final RubyCallType<D>... others) {
      boolean matches = expected == myCallType;
      for (RubyCallType<D> other : others) {
        matches |= other == myCallType;
      }
      assert matches : "Call data of " + myCallType + " asked for as another call type";
      return (D)getStorage().getData();
    }

    @NotNull
    private Storage<T> getStorage() {
      if (myStorage == null) {
        assert myCall != null;
        final StorageOperator<T> operator = myCallType.getStorageOperator();
        myStorage = operator == StorageOperator.EMPTY ? operator.createStorage(null) : operator.createStorage(myCallType.getCallData(myCall));
      }
      return myStorage;
    }
  }
}
