/*
 * Gives FactoryBot model-style calls a shared base that keeps each call's parsed data (names,
 * aliases, class, parent and scope FQN) in stubs. The same stored data is used in three ways: it
 * builds the structure-view element and presentation, it answers scope-context queries from either
 * PSI or stubs, and static helpers read it from any call. The data is written and read only
 * through the storage operator, and only when `isPersistent` returns true. The static helpers
 * check the call's type first, so callers may pass any call.
 */
package org.jetbrains.plugins.ruby.factoryBot.codeInsight.callTypes;

import com.intellij.navigation.ItemPresentation;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.factoryBot.lang.psi.impl.RubyFactoryBotModelFakePsiElement;
import org.jetbrains.plugins.ruby.factoryBot.psi.presentation.RubyFactoryBotPresentationUtil;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RBlockCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.CallTypeWithStructurePresentation;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallTypeWithScopeContext;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RBlockCallStub;

public abstract class RubyFactoryBotModelCallType extends RubyCallType<RubyFactoryBotCallTypeData> implements CallTypeWithStructurePresentation, RubyCallTypeWithScopeContext {
  RubyFactoryBotModelCallType(@NotNull String name) {
    super(name);
  }

  @Override
  public @NotNull RPsiElement getStructureViewElement(@NotNull RPossibleCall possibleCall) {
    // A block call is unwrapped to its inner call, because that inner call carries the call-type
    // data and can be an `RCall`; the original `possibleCall` stays the fallback result.
    RPossibleCall callOrBlockCall = possibleCall instanceof RBlockCall ? ((RBlockCall)possibleCall).getCall() : possibleCall;

    RubyFactoryBotCallTypeData data = callOrBlockCall.getData(this);
    String name = data.getName();

    @Nullable RPsiElement fakeElement = null;

    // The fake element is built only when the unwrapped call is an `RCall` and its stored name is
    // non-null; otherwise the structure view gets the original call or block call itself.
    if (callOrBlockCall instanceof RCall && name != null) {
      fakeElement = new RubyFactoryBotModelFakePsiElement((RCall)callOrBlockCall, name);
    }

    if (fakeElement != null) {
      return fakeElement;
    }
    else {
      //noinspection ConstantConditions
      return possibleCall;
    }
  }

  @Override
  public @NotNull ItemPresentation getPresentation(@NotNull RPossibleCall call) {
    // Presentation is taken from the original call, not the unwrapped one, so a block call is
    // presented as the block call.
    ItemPresentation presentation = RubyFactoryBotPresentationUtil.getModelPresentation(call);

    //noinspection ConstantConditions
    return presentation;
  }

  @Override
  public @NotNull FQN getScopeContext(@NotNull RPossibleCall call) {
    // Reads the scope FQN from call data computed for the PSI call.
    FQN context = call.getData(this).getScopeContext();

    //noinspection ConstantConditions
    return context;
  }

  @Override
  public @NotNull FQN getScopeContext(@NotNull RBlockCallStub callStub) {
    // Stub-based counterpart that reads the same scope FQN from serialized stub data, so it needs
    // no parsed PSI tree.
    FQN context = callStub.getCallData().getData(this).getScopeContext();

    //noinspection ConstantConditions
    return context;
  }

  @Override
  public boolean isCompatible(@NotNull RPossibleCall call) {
    // A call needs at least one argument and must sit inside a FactoryBot define or modify block
    // call; for example, an argument-less `sequence` is rejected here before subclasses add
    // stricter checks.
    return !call.getArguments().isEmpty() && RubyFactoryBotCallTypeProvider.isInFactoryBotDefineOrModifyBlockCall(call);
  }

  @Override
  public boolean isPersistent() {
    // Returning true makes the data go through `getStorageOperator` into stubs, which the
    // stub-based `getScopeContext` overload and subclass indexing depend on.
    return true;
  }

  @Override
  protected @NotNull StorageOperator<RubyFactoryBotCallTypeData> getStorageOperator() {
    return new StorageOperator<>() {
      @Override
      protected @NotNull Storage<RubyFactoryBotCallTypeData> readCallData(@NotNull StubInputStream inputStream) throws IOException {

        // Reading and writing both delegate to `RubyFactoryBotCallTypeData`, so the field order of
        // `serialize` and `deserialize` must stay in step, or stubs will read back corrupted data.
        RubyFactoryBotCallTypeData data = RubyFactoryBotCallTypeData.deserialize(inputStream);
        Storage<RubyFactoryBotCallTypeData> storage = createStorage(data);

        //noinspection ConstantConditions
        return storage;
      }

      @Override
      protected void writeCallData(@NotNull Storage<RubyFactoryBotCallTypeData> storage, @NotNull StubOutputStream outputStream)
        throws IOException {
        RubyFactoryBotCallTypeData callData = storage.getData();
        RubyFactoryBotCallTypeData.serialize(callData, outputStream);
      }
    };
  }

  /**
   * Returns null for calls whose type is not this family; the same type check guards the other
   * static helpers below, which return an empty list or null instead.
   */
  public static @Nullable String getName(@NotNull RPossibleCall call) {
    RubyCallType<?> callType = call.getCallType();

    if (callType instanceof RubyFactoryBotModelCallType) {
      return call.getData((RubyFactoryBotModelCallType)callType).getName();
    }
    else {
      return null;
    }
  }

  public static @NotNull List<String> getNames(@NotNull RPossibleCall call) {
    RubyCallType<?> callType = call.getCallType();

    if (callType instanceof RubyFactoryBotModelCallType) {
      List<String> names = call.getData((RubyFactoryBotModelCallType)callType).getNames();

      //noinspection ConstantConditions
      return names;
    }
    else {
      List<String> emptyList = Collections.emptyList();

      //noinspection ConstantConditions
      return emptyList;
    }
  }

  /**
   * Despite its name, this returns the aliases list held in the stored data, not a freshly
   * evaluated option.
   */
  public static @NotNull List<String> getAliasesOption(@NotNull RPossibleCall call) {
    RubyCallType<?> callType = call.getCallType();

    if (callType instanceof RubyFactoryBotModelCallType) {
      List<String> aliases = call.getData((RubyFactoryBotModelCallType)callType).getAliases();

      //noinspection ConstantConditions
      return aliases;
    }
    else {
      List<String> emptyList = Collections.emptyList();

      //noinspection ConstantConditions
      return emptyList;
    }
  }

  public static @Nullable String getClassOption(@NotNull RPossibleCall call) {
    RubyCallType<?> callType = call.getCallType();

    if (callType instanceof RubyFactoryBotModelCallType) {
      return call.getData((RubyFactoryBotModelCallType)callType).getClassName();
    }
    else {
      return null;
    }
  }

  public static @Nullable String getParentOption(@NotNull RPossibleCall call) {
    RubyCallType<?> callType = call.getCallType();

    if (callType instanceof RubyFactoryBotModelCallType) {
      return call.getData((RubyFactoryBotModelCallType)callType).getParent();
    }
    else {
      return null;
    }
  }
}
