/*
 * Recognises Ruby ParameterType calls and pulls the name and regexp options out of their
 * hash-style arguments. getCallData produces the data that the storage operator writes into stubs
 * and reads back. indexStub adds a stub to RubyCucumberParameterTypeIndex only when a name was
 * found. Every such stub is filed under the single key "ParameterType", so a lookup on that key
 * returns all named parameter-type calls.
 */
package org.jetbrains.plugins.ruby.cucumber.ruby;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.assoc.RAssoc;
import org.jetbrains.plugins.ruby.ruby.lang.psi.basicTypes.stringLiterals.RStringLiteral;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RubyCallType;
import org.jetbrains.plugins.ruby.ruby.lang.psi.stubs.calls.RPossibleCallStub;

public class CucumberParameterTypeCallType extends RubyCallType<RubyCucumberParameterTypeData> {
  /**
   * Serves both as the command name given to super and as the one index key used in indexStub.
   */
  public static final String PARAMETER_TYPE = "ParameterType";
  private static final String NAME_PARAMETER = "name";
  private static final String REGEXP_PARAMETER = "regexp";

  public CucumberParameterTypeCallType() {
    super(PARAMETER_TYPE);
  }

  @NotNull
  @Override
  public RubyCucumberParameterTypeData getCallData(@NotNull RPossibleCall call) {
    String name = null;
    String regexp = null;
    // Only key/value arguments are inspected. A repeated key keeps its last value, and an absent
    // key leaves the field null.
    for (RPsiElement element : call.getArguments()) {
      if (element instanceof RAssoc) {
        RAssoc assoc = (RAssoc)element;
        String key = assoc.getKeyText();
        if (StringUtil.equals(key, NAME_PARAMETER)) {
          name = getValue(assoc);
        }
        if (StringUtil.equals(key, REGEXP_PARAMETER)) {
          regexp = getValue(assoc);
        }
      }
    }

    return new RubyCucumberParameterTypeData(name, regexp);
  }

  @NotNull
  @Override
  protected StorageOperator<RubyCucumberParameterTypeData> getStorageOperator() {
    return CucumberParameterTypeStorageOperator.INSTANCE;
  }

  @Override
  public void indexStub(RPossibleCallStub<?> stub, IndexSink sink) {
    // The occurrence is keyed by the constant, not by the parameter type's own name. Calls without
    // a name are not indexed at all.
    final String cucumberParameterTypeName = stub.getCallData().getData(this).getName();

    if (cucumberParameterTypeName != null) {
      sink.occurrence(RubyCucumberParameterTypeIndex.KEY, PARAMETER_TYPE);
    }
  }

  @Override
  public boolean isPersistent() {
    return true;
  }

  @Override
  public boolean isCompatible(@NotNull RPossibleCall possibleCall) {
    // Every ParameterType call is accepted, even one without arguments; getCallData then yields
    // null for both name and regexp.
    return true;
  }

  @Nullable
  private static String getValue(@NotNull RAssoc assoc) {
    RPsiElement value = assoc.getValue();
    // Any value that is not an RStringLiteral produces null for that option.
    if (value != null && value instanceof RStringLiteral) {
      return ((RStringLiteral)value).getContent();
    }
    return null;
  }

  private static class CucumberParameterTypeStorage implements Storage<RubyCucumberParameterTypeData> {
    private final RubyCucumberParameterTypeData data;

    private CucumberParameterTypeStorage(RubyCucumberParameterTypeData data) {
      this.data = data;
    }

    @Override
    public RubyCucumberParameterTypeData getData() {
      return data;
    }
  }

  /**
   * A stateless singleton shared by all stubs of this call type.
   */
  static class CucumberParameterTypeStorageOperator extends StorageOperator<RubyCucumberParameterTypeData> {
    public static final CucumberParameterTypeStorageOperator INSTANCE = new CucumberParameterTypeStorageOperator();

    private CucumberParameterTypeStorageOperator() {
    }

    @NotNull
    @Override
    protected Storage<RubyCucumberParameterTypeData> createStorage(@NotNull RubyCucumberParameterTypeData data) {
      return new CucumberParameterTypeStorage(data);
    }

    @NotNull
    @Override
    protected Storage<RubyCucumberParameterTypeData> readCallData(@NotNull StubInputStream inputStream) throws IOException {
      // Reads name first and regexp second; this order must stay identical to writeCallData.
      return new CucumberParameterTypeStorage(new RubyCucumberParameterTypeData(inputStream.readNameString(), inputStream.readNameString()));
    }

    @Override
    protected void writeCallData(@NotNull Storage<RubyCucumberParameterTypeData> storage, @NotNull StubOutputStream outputStream)
      throws IOException {
      // The write order here, name then regexp, must match readCallData.
      outputStream.writeName(storage.getData().getName());
      outputStream.writeName(storage.getData().getRegexp());
    }
  }
}
