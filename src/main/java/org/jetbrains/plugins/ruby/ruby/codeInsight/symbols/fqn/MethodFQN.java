/*
 * Represents the fully qualified name of a method as a constant path, inherited from ConstantFQN,
 * followed by one method name. Path rendering, streaming and list conversion all place the method
 * name after the constant segments. The nested SerializationFactory writes the constant part first
 * and the name second, and reads them back in that same order. The caller FQN is built as a
 * ConstantFQN, and this FQN declines to act as a container for nesting resolution.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.Processor;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jetbrains.annotations.NotNull;

/**
 * Method declaration FQN.
 */
class MethodFQN extends ConstantFQN {

  /**
   * The last segment of the name; it is kept apart from the constant segments handled by the
   * superclass.
   */
  @NotNull
  private final String myMethodName;

  MethodFQN(@NotNull List<String> constantNames, @NotNull byte[] colors, boolean toplevel, @NotNull String methodName) {
    super(constantNames, colors, toplevel);
    myMethodName = methodName;
  }

  @NotNull
  @Override
  public String getFullPath() {
    String constantFullPath = super.getFullPath();
    // With no constant prefix the result is the bare name. Otherwise a constant path "X" and the
    // method "bar" give "X.bar".
    return constantFullPath.isEmpty() ? myMethodName : constantFullPath + "." + myMethodName;
  }

  @NotNull
  @Override
  public String getShortName() {
    return myMethodName;
  }

  @NotNull
  @Override
  public Stream<String> asStream() {
    // The segments stream in order: the constant segments first, then the method name last.
    return Stream.concat(super.asStream(), Stream.of(myMethodName));
  }

  @NotNull
  @Override
  public List<String> asList() {
    // The list is built from asStream, so unlike the superclass list it also ends with the method
    // name.
    return asStream().collect(Collectors.toList());
  }

  @Override
  @NotNull
  public FQN getCallerFQN() {
    // A method with no constant segments has no caller to name, so INVALID is returned instead of
    // an empty ConstantFQN.
    if (getRawPath().isEmpty()) return INVALID;
    return new ConstantFQN(this);
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj) && myMethodName == ((MethodFQN)obj).myMethodName;
  }

  @Override
  @NotNull
  protected FQNBase.SerializationFactory getSerializationFactory() {
    return SerializationFactory.INSTANCE;
  }

  @Override
  public boolean processNestingResolution(@NotNull Processor<FQN> processor) {
    // No candidates are passed to the processor. Returning true only logs the misuse and lets the
    // caller carry on.
    Logger.getInstance(MethodFQN.class).warn("Methods can't be used as parent containers for constant resolution. FQN=<" + toString() + ">");
    return true;
  }

  enum SerializationFactory implements FQNBase.SerializationFactory {
    INSTANCE;

    @Override
    public void serialize(@NotNull FQN fqn, @NotNull final StubOutputStream dataStream) throws IllegalArgumentException, IOException {
      if (fqn instanceof MethodFQN) {
        // The write order must match deserialize: first the constant part through the constant
        // factory, then the method name.
        ConstantFQN.SerializationFactory.INSTANCE.serialize(fqn, dataStream);
        dataStream.writeName(((MethodFQN)fqn).myMethodName);
      }
      else {
        // Only MethodFQN instances can be written, because the name field is read directly after
        // the constant part.
        throw new IllegalArgumentException("unexpected class " + fqn);
      }
    }

    @NotNull
    @Override
    public MethodFQN deserialize(@NotNull final StubInputStream dataStream) throws IllegalArgumentException, IOException {
      ConstantFQN parent = ConstantFQN.SerializationFactory.INSTANCE.deserialize(dataStream);
      String methodName = dataStream.readNameString();
      // Colors are not read from the stream. They are rebuilt with createSameColors for the number
      // of segments. A null name read from the stream becomes an empty string before it is
      // interned.
      return new MethodFQN(parent.getRawPath(), createSameColors(parent.getRawPath().size()), parent.isToplevel(),
                                                INTERNER.intern(StringUtil.notNullize(methodName)));
    }
  }
}
