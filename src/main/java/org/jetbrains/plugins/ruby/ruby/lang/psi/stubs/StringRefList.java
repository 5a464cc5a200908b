package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A list of strings as kept in stubs: the count as a var int, then each string as a name.
 */
public class StringRefList {
  @NotNull private final List<String> myStrings;

  public StringRefList(@NotNull final List<String> strings) {
    // The list is copied, so later changes to the caller's list do not show. The unmodifiable
    // wrapper keeps getStrings() read-only.
    myStrings = Collections.unmodifiableList(new ArrayList<>(strings));
  }

  @NotNull
  public List<String> getStrings() {
    return myStrings;
  }

  public static void serialize(@NotNull final Collection<String> strings, @NotNull final StubOutputStream outputStream)
    throws IOException {
    // The count goes first so that deserialize knows how many names follow. The write order here
    // must match the read order.
    outputStream.writeVarInt(strings.size());
    for (String string : strings) {
      outputStream.writeName(string);
    }
  }

  /**
   * Reads a list written by {@link #serialize}.
   */
  @NotNull
  public static StringRefList deserialize(@NotNull final StubInputStream inputStream) throws IOException {
    // Reads the count that serialize wrote, then that many names.
    return deserialize(inputStream, inputStream.readVarInt());
  }

  /**
   * Reads the given number of names, for a list whose count was read already.
   */
  @NotNull
  public static StringRefList deserialize(@NotNull final StubInputStream inputStream, final int size) throws IOException {
    // The size comes from the stream. A negative value makes the ArrayList constructor throw
    // IllegalArgumentException.
    final List<String> strings = new ArrayList<>(size);
    for (int i = 0; i < size; i++) {
      strings.add(inputStream.readNameString());
    }
    return new StringRefList(strings);
  }
}
