/*
 * Registers, under the key "nil", an attribute holding a ThreeState that says whether a value can
 * be nil. It stores that value in stubs as an int code.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.attribute;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.ThreeState;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.attribute.AttributeKey;

public class NilAttribute extends AttributeKey<ThreeState> {
  public static final NilAttribute INSTANCE = new NilAttribute();

  private NilAttribute() {
    super("nil");
  }

  @NotNull
  @Override
  public ThreeState deserialize(@NotNull StubInputStream stubInputStream) throws IOException {
    // Codes 1 and 2 map back to NO and YES. Any other int, including the 3 written for UNSURE,
    // becomes UNSURE.
    final int serializedValue = stubInputStream.readInt();
    switch (serializedValue) {
      case 1:
        return ThreeState.NO;
      case 2:
        return ThreeState.YES;
    }
    return ThreeState.UNSURE;
  }

  @Override
  public void serialize(@NotNull ThreeState canBeNil,
                        @NotNull StubOutputStream stubOutputStream) throws IOException {
    // The initial 0 is written only if no case below matches.
    int serializedValue = 0;
    switch (canBeNil) {
      case NO:
        serializedValue = 1;
        break;
      case YES:
        serializedValue = 2;
        break;
      case UNSURE:
        serializedValue = 3;
        break;
    }
    stubOutputStream.writeInt(serializedValue);
  }
}
