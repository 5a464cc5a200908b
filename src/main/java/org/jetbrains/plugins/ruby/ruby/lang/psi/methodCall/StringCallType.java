/*
 * Base for call types whose stored data is the list of strings their arguments evaluate to.
 * getCallData runs each argument through the subclass's evaluateArgument and flattens every
 * resulting StringValue, so one argument may contribute several strings or none. The data is
 * always persistent: ParamsAsStringsOperator saves and restores it in stubs as a StringRefList
 * wrapped by StringStorage.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.values.StringValue;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.StringRefList;

public abstract class StringCallType extends RubyCallType<List<String>> {

  public StringCallType(@NotNull String commandName) {
    super(commandName);
  }

  @Override
  @NotNull
  public List<String> getCallData(@NotNull RPossibleCall call) {
    // Strings come out in argument order, and within one argument in the order getAllStrings gives
    // them.
    return call.getArguments().stream()
      .map(this::evaluateArgument)
      .flatMap(stringValue -> stringValue.getAllStrings().stream())
      .collect(Collectors.toList());
  }

  @Override
  public final boolean isPersistent() {
    return true;
  }

  @Override
  public boolean isCompatible(@NotNull RPossibleCall rPossibleCall) {
    // A call with no arguments has nothing to evaluate and is rejected.
    return rPossibleCall.getArguments().size() > 0;
  }

  protected abstract @NotNull StringValue evaluateArgument(@NotNull RPsiElement elem);

  @Override
  protected @NotNull StorageOperator<List<String>> getStorageOperator() {
    return new ParamsAsStringsOperator();
  }

  private static class ParamsAsStringsOperator extends StorageOperator<List<String>> {
    @Override
    public @NotNull Storage<List<String>> createStorage(@NotNull List<String> data) {
      return new StringStorage(new StringRefList(data));
    }

    @Override
    public @NotNull Storage<List<String>> readCallData(@NotNull StubInputStream inputStream) throws IOException {
      return new StringStorage(StringRefList.deserialize(inputStream));
    }

    @Override
    public void writeCallData(@NotNull Storage<List<String>> storage, @NotNull StubOutputStream outputStream) throws IOException {
      // Serializes the strings read back from the storage; readCallData reverses this with
      // StringRefList.deserialize.
      StringRefList.serialize((Collection<String>)getCallData(storage), outputStream);
    }
  }

  private static class StringStorage implements Storage<List<String>> {
    private final StringRefList data;

    private StringStorage(StringRefList data) { this.data = data; }

    @Override
    public List<String> getData() {
      return data.getStrings();
    }
  }
}
