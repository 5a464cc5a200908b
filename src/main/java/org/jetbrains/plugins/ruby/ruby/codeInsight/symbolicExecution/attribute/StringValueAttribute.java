/*
 * Registers, under the key "stringValue", an attribute that carries a plain String. It writes and
 * reads that string in stubs with the stream's UTF methods, so serialize and deserialize
 * round-trip the same text. The private constructor keeps INSTANCE as the only key object.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.attribute;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.attribute.AttributeKey;

public final class StringValueAttribute extends AttributeKey<String> {
  public static final StringValueAttribute INSTANCE = new StringValueAttribute();

  private StringValueAttribute() {
    super("stringValue");
  }

  @NotNull
  @Override
  public String deserialize(@NotNull StubInputStream stubInputStream) throws IOException {
    // Reads exactly what serialize wrote with writeUTF, so the two methods must stay paired.
    return stubInputStream.readUTF();
  }

  @Override
  public void serialize(@NotNull String value, @NotNull StubOutputStream stubOutputStream) throws IOException {
    stubOutputStream.writeUTF(value);
  }
}
