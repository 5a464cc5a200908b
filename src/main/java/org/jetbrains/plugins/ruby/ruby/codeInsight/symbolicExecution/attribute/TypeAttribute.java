/*
 * Registers, under the key "type", an attribute whose value is a SerializableType. Both directions
 * of stub storage are delegated to SerializableTypeUtil, and the private constructor keeps
 * INSTANCE as the only key object.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.attribute;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.attribute.AttributeKey;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil;

public class TypeAttribute extends AttributeKey<SerializableType> {
  public static final TypeAttribute INSTANCE = new TypeAttribute();

  private TypeAttribute() {
    super("type");
  }

  @NotNull
  @Override
  public SerializableType deserialize(@NotNull StubInputStream stubInputStream) throws IOException {
    return SerializableTypeUtil.deserialize(stubInputStream);
  }

  @Override
  public void serialize(@NotNull SerializableType type, @NotNull StubOutputStream stubOutputStream) throws IOException {
    // Must stay symmetric with deserialize, which reads through the same utility class. Note that
    // here the stream is passed first and the type second.
    SerializableTypeUtil.serialize(stubOutputStream, type);
  }
}
