/*
 * Gives every expression an id and a lazily created list of attribute key/value pairs. Equality
 * and hashing depend only on the exact class and the id, never on attributes or children.
 * setAttributeValue removes any pair with the same key before appending, so each key occurs at
 * most once. Serialization writes only registered keys, by name, each followed by the key's own
 * value encoding. Deserialization looks each name up in AttributeRegistry and stores the value
 * through setAttributeValue. Subclasses call these methods after writing or reading their own
 * fields.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression;

import com.intellij.openapi.util.Pair;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.util.SmartList;
import com.intellij.util.containers.ContainerUtil;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.attribute.AttributeKey;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbolicExecution.symbolicExpression.attribute.AttributeRegistry;

public abstract class SymbolicExpressionBase implements SymbolicExpression {
  /**
   * Stays null until an attribute is first set or copied in; every reader treats null as no
   * attributes.
   */
  @Nullable private List<Pair<AttributeKey<?>, Object>> myStorage = null;
  private final int myId;

  SymbolicExpressionBase(int id) {
    myId = id;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // Instances of different subclasses are never equal, even when their ids match.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    return myId == ((SymbolicExpressionBase)o).myId;
  }

  @Override
  public final int hashCode() {
    return Objects.hash(myId);
  }

  @Override
  public int getId() {
    return myId;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + " " + myId;
  }

  /**
   * Scans the pairs linearly and returns the value of the first pair whose key equals the
   * argument, or null when there is none. The unchecked cast holds because setAttributeValue pairs
   * an AttributeKey<T> only with a T.
   */
  @Override
  public @Nullable <T> T getAttributeValue(@NotNull AttributeKey<T> attributeKey) {
    //noinspection unchecked
    return myStorage != null ? (T)StreamEx.of(myStorage).findFirst(it -> it.first.equals(attributeKey)).map(it -> it.second).orElse(null) : null;
  }

  @Override
  public <T> void setAttributeValue(@NotNull AttributeKey<T> attributeKey, @NotNull T value) {
    if (myStorage == null) {
      myStorage = new SmartList<>();
    }
    // Example: setting key K to 1 and then to 2 leaves the single pair (K, 2), now at the end of
    // the list.
    removeAttribute(attributeKey);
    myStorage.add(Pair.create(attributeKey, value));
  }

  @Override
  public <T> void removeAttribute(@NotNull AttributeKey<T> attributeKey) {
    if (myStorage != null) {
      // Removes only the first matching pair; setAttributeValue keeps keys unique, so there is
      // never a second one.
      StreamEx.of(myStorage).findFirst(it -> it.first.equals(attributeKey)).ifPresent(pair -> myStorage.remove(pair));
    }
  }

  /**
   * Copies the pair list into a new list, so later sets or removals on either expression leave the
   * other unaffected. If the source has no storage, this expression keeps its existing attributes.
   */
  public void copyAttributes(@NotNull SymbolicExpressionBase from) {
    if(from.myStorage != null) {
      this.myStorage = new SmartList<>(from.myStorage);
    }
  }

  protected void serializeAttributes(@NotNull StubOutputStream outputStream) throws IOException {
    if (myStorage == null) {
      // A count of zero makes deserializeAttributes read no entries.
      outputStream.writeVarInt(0);
      return;
    }

    // Only registered attributes are written; the others are silently skipped
    final List<Pair<AttributeKey<?>, Object>> registered = ContainerUtil.filter(myStorage, it-> it.first.isRegistered());
    // The count is that of the filtered list, so it matches the number of entries the reader will
    // consume.
    outputStream.writeVarInt(registered.size());
    for (Pair<AttributeKey<?>, Object> pair : registered) {
      outputStream.writeName(pair.first.getName());

      serializeValue(pair.first, pair.second, outputStream);
    }
  }

  protected void deserializeAttributes(@NotNull StubInputStream inputStream) throws IOException {
    final int size = inputStream.readVarInt();
    for (int i = 0; i < size; i++) {
      final String name = inputStream.readNameString();
      if (name == null) {
        throw new IOException("readNameString returned null");
      }
      final AttributeKey<?> attributeKey = AttributeRegistry.getInstance().getAttributeByName(name);
      if (attributeKey == null) {
        // A name that is not in the registry aborts reading this expression.
        throw new IllegalStateException("AttributeKey with name " + name + " not found");
      }

      // Goes through setAttributeValue, so if a name appears twice in the stream the later value
      // wins.
      deserializeAndSetValue(inputStream, attributeKey);
    }
  }

  /**
   * Binds the key's wildcard type to T so the deserialized value is stored with its matching key
   * type.
   */
  private <T> void deserializeAndSetValue(@NotNull StubInputStream inputStream,
                                          AttributeKey<T> attributeKey) throws IOException {
  setAttributeValue(attributeKey, attributeKey.deserialize(inputStream));
  }


  /**
   * The cast relies on each stored pair holding a value of its key's type, as setAttributeValue
   * ensures.
   */
  private static <T> void serializeValue(AttributeKey<T> key,
                                         Object o,
                                         StubOutputStream outputStream) throws IOException {
    //noinspection unchecked
    key.serialize((T)o, outputStream);
  }


}
