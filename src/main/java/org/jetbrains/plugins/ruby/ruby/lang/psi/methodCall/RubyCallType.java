package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.ArrayUtil;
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
 * What a call of a known command means (require, include, attr_accessor, has_many...): the data
 * it carries (T, computed from its arguments), whether that data is kept in stubs and indexed, the
 * symbols it defines and the references of its arguments. Call types are registered with
 * RubyCallTypeRegistry under their command name.
 */
public abstract class RubyCallType<T> {
  /**
   * The type of calls that no registered type accepts.
   */
  public static final RubyCallType<Void> UNKNOWN = new EmptyCallType("<unknown>");

  /**
   * The registry finds this type by this name. Several types may share it.
   */
  @NotNull
  private final String myCommandName;
  @Nullable
  private Icon myIcon;

  protected RubyCallType(@NonNls @NotNull String commandName) {
    myCommandName = commandName;
  }

  @NotNull
  public String getCommandName() {
    return myCommandName;
  }

  /**
   * The id under which stubs record this type; persistent types must have distinct ones.
   */
  @NotNull
  public String getUniqueName() {
    // The id joins the class name and the command name, so types of different classes with the
    // same command differ. Two instances of one class with one command get the same id.
    return getClass().getName() + ":" + myCommandName;
  }

  /**
   * The data of a call of this type; only asked of calls this type is compatible with.
   */
  @NotNull
  public abstract T getCallData(@NotNull RPossibleCall call);

  /**
   * Whether calls of this type get stubs that keep their data.
   */
  public boolean isPersistent() {
    // Only persistent types keep their data in stubs; others compute it from the tree each time.
    return false;
  }

  /**
   * Whether this type describes the call (several types may share a command name).
   */
  public boolean isCompatible(@NotNull RPossibleCall possibleCall) {
    // By default every call of the command is accepted.
    return true;
  }

  /**
   * EMPTY marks a type without data. Nothing is then written to or read from stubs.
   */
  @NotNull
  protected abstract StorageOperator<T> getStorageOperator();

  /**
   * Puts what the stub of a call of this type declares into the indexes.
   */
  public void indexStub(@NotNull RPossibleCallStub<?> stub, @NotNull IndexSink sink) {
  }

  /**
   * Hands the symbols that the call defines in the symbol's body to the processor; false when the
   * processor stopped.
   */
  public boolean process(@NotNull Processor<Symbol> processor, @NotNull Symbol symbol, @NotNull RCall call, @Nullable PsiElement invocationPoint) {
    // By default nothing is defined and processing goes on.
    return true;
  }

  /**
   * Hands the elements that declare what the call defines in the symbol's body to the processor;
   * false when the processor stopped.
   */
  public boolean processElements(@NotNull Processor<? super PsiElement> processor,
                                 @NotNull Symbol symbol,
                                 @NotNull RCall call,
                                 @Nullable PsiElement invocationPoint) {
    // Symbols without an element are skipped. Returning true lets processing continue past them.
    return process(defined -> {
      PsiElement element = defined.getPsiElement();
      return element == null || processor.process(element);
    }, symbol, call, invocationPoint);
  }

  /**
   * The references that the call's arguments hold.
   */
  @NotNull
  public Collection<? extends PsiReference> createReferences(@NotNull RPossibleCall call, @NotNull List<RPsiElement> arguments) {
    // By default the arguments hold no references.
    return Collections.emptyList();
  }

  /**
   * True when the statements of the call's block belong to the call's own scope (namespace
   * blocks of Rake, test DSL blocks), so that they are not closed off with the block.
   */
  public boolean isClosureStatementsInsideCodeBlock() {
    return false;
  }

  /**
   * Whether an array indexing (Receiver[args]) can be a call of this type.
   */
  public boolean canBeArrayIndexing() {
    return false;
  }

  @Nullable
  public Icon getIcon() {
    return myIcon;
  }

  @SuppressWarnings("unchecked")
  @NotNull
  public <C extends RubyCallType<T>> C withIcon(@Nullable Icon icon) {
    // This sets the icon on this instance, so every use of the type sees it. The cast to the
    // caller's subtype is unchecked, so a wrong C fails at the caller's assignment.
    myIcon = icon;
    return (C)this;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + "(" + myCommandName + ")";
  }

  /**
   * The call type of one call with its data: computed from the PSI when first asked, or read
   * from the call's stub.
   */
  public static final class Data<T> {
    @NotNull
    private final RubyCallType<T> myCallType;
    @Nullable
    private final RPossibleCall myCall;
    /**
     * Volatile because the storage is filled lazily and may be read from any thread. Two threads
     * may both compute it, and the last write stays.
     */
    @Nullable
    private volatile Storage<T> myStorage;

    private Data(@NotNull RubyCallType<T> callType, @Nullable RPossibleCall call, @Nullable Storage<T> storage) {
      myCallType = callType;
      myCall = call;
      myStorage = storage;
    }

    @NotNull
    public static Data<?> createData(@NotNull RPossibleCall call) {
      return createData(call.getCallType(), call);
    }

    /**
     * The data of a call with a block: that of the call the block is given to.
     */
    @NotNull
    public static Data<?> createData(@NotNull RBlockCall blockCall) {
      return createData(blockCall.getCall());
    }

    @NotNull
    public static <T> Data<T> createData(@NotNull RubyCallType<T> callType, @NotNull RPossibleCall call) {
      // No data is computed here; it is built from the call on the first read.
      return new Data<>(callType, call, null);
    }

    @NotNull
    public static <T> Data<T> readStub(@NotNull RubyCallType<T> callType, @NotNull StubInputStream inputStream) throws IOException {
      // Stub data is read at once, and no call is kept, so the storage must not be null.
      return new Data<>(callType, null, callType.getStorageOperator().readCallData(inputStream));
    }

    public void writeStub(@NotNull StubOutputStream outputStream) throws IOException {
      StorageOperator<T> operator = myCallType.getStorageOperator();
      // Types without data write nothing, and their data is never computed.
      if (operator == StorageOperator.EMPTY) return;
      operator.writeCallData(getStorage(), outputStream);
    }

    @NotNull
    public RubyCallType<T> getCallType() {
      return myCallType;
    }

    @NotNull
    private Storage<T> getStorage() {
      Storage<T> storage = myStorage;
      if (storage == null) {
        // Each Data holds either a call or a storage. Only data created from the tree lacks a
        // storage here.
        assert myCall != null : "Call data read from a stub always has its storage";
        storage = myCallType.getStorageOperator().createStorage(myCallType.getCallData(myCall));
        myStorage = storage;
      }
      return storage;
    }

    /**
     * The data, for a caller that expects one of the given call types (or the given one).
     */
    @SafeVarargs
    @SuppressWarnings("unchecked")
    public final <D> D getData(@Nullable RubyCallType<D> callType, RubyCallType<D>... optionalCallTypes) {
      // The caller must name this data's type. The check runs only with assertions enabled;
      // otherwise the unchecked cast fails later, where D is used.
      assert callType == myCallType || ArrayUtil.contains(myCallType, optionalCallTypes)
        : "Call type " + myCallType + " was not expected";
      return (D)getStorage().getData();
    }
  }

  /**
   * The data of one call, as a call type keeps it (in a stub or computed from the PSI).
   */
  public interface Storage<T> {
    T getData();
  }

  /**
   * How a call type keeps its call data: wraps it, and writes it to and reads it from stubs.
   */
  public abstract static class StorageOperator<T> {
    /**
     * For call types without data: nothing is written or read.
     */
    public static final StorageOperator<Void> EMPTY = new StorageOperator<Void>() {
      @NotNull
      @Override
      protected Storage<Void> createStorage(@NotNull Void data) {
        // A type without data has no value, so its data is null.
        return () -> null;
      }

      @NotNull
      @Override
      protected Storage<Void> readCallData(@NotNull StubInputStream inputStream) {
        // Nothing was written, so nothing is read.
        return () -> null;
      }

      @Override
      protected void writeCallData(@NotNull Storage<Void> storage, @NotNull StubOutputStream outputStream) {
      }
    };

    /**
     * Wraps the data as it is; a call type overrides this to keep its data in another form.
     */
    @NotNull
    protected Storage<T> createStorage(@NotNull T data) {
      // The value is held as is, and getData returns it unchanged.
      return () -> data;
    }

    @NotNull
    protected abstract Storage<T> readCallData(@NotNull StubInputStream inputStream) throws IOException;

    protected abstract void writeCallData(@NotNull Storage<T> storage, @NotNull StubOutputStream outputStream) throws IOException;

    /**
     * Lets subclass operators read a storage's data when writing it.
     */
    protected static <T> T getCallData(@NotNull Storage<T> storage) {
      return storage.getData();
    }
  }
}
