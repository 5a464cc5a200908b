/*
 * Method visibility, ordered PRIVATE < PROTECTED < PUBLIC by a byte value that is also its stub
 * encoding, with a localized display name for each constant.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;

public enum Visibility {
  PRIVATE(0, RBundle.message("ruby.doc.private")),
  PROTECTED(1, RBundle.message("ruby.doc.protected")),
  PUBLIC(2, RBundle.message("ruby.doc.public"));

  private final String myPresentableName;
  private final byte myValue;

  Visibility(int value, String presentableName) {
    myValue = (byte)value;
    myPresentableName = presentableName;
  }

  /**
   * True when the argument is at least as visible as this: PROTECTED accepts PUBLIC (1 <= 2), but
   * PUBLIC rejects PRIVATE (2 <= 0 is false).
   */
  public boolean accepts(@NotNull Visibility visibility) {
    return myValue <= visibility.myValue;
  }

  /**
   * Raises only PRIVATE, to PROTECTED; PROTECTED and PUBLIC return themselves.
   */
  public Visibility lower() {
    if (this == PRIVATE) {
      return PROTECTED;
    }

    return this;
  }

  /**
   * Reads the single byte that serialize wrote. The cases must match the constructor values, and
   * any other byte throws IllegalStateException.
   */
  public static Visibility deSerialize(StubInputStream dataStream) throws IOException {
    byte value = dataStream.readByte();
    switch (value) {
      case 0:
        return PRIVATE;
      case 1:
        return PROTECTED;
      case 2:
        return PUBLIC;
      default:
        throw new IllegalStateException("Cannot deserialize visibility by " + value);
    }
  }

  public void serialize(StubOutputStream dataStream) throws IOException {
    dataStream.writeByte(myValue);
  }

  public String getPresentableName() {
    return myPresentableName;
  }
}
