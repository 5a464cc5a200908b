/*
 * Builds, writes and reads the serializable Ruby type trees stored in stubs. The create methods
 * fold trivial cases away: an empty union becomes the shared EMPTY constant, and a collection or
 * hash with no element information collapses to its outer type. serialize writes a kind number and
 * then each part depth first, and deserialize reads them back in the same order, recursing for
 * nested parts. Proc types and signatures go through the signature helpers, which call back into
 * serialize and deserialize for every type they hold.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable;

import com.intellij.openapi.util.io.DataInputOutputUtilRt;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.signature.RSignature;

public class SerializableTypeUtil {

  private SerializableTypeUtil() {
  }

  @NotNull
  public static SerializableType createFullyQualifiedType(@NotNull String fqn) {
    return new FullyQualifiedType(fqn);
  }

  @NotNull
  public static SerializableType createQualifiedType(@NotNull String qualifiedName) {
    return new QualifiedType(qualifiedName);
  }

  @NotNull
  public static SerializableType createUnionType(@NotNull Collection<SerializableType> serializableTypes) {

    // An empty input yields the EMPTY constant rather than an empty UnionType, so isEmpty, which
    // compares by identity, recognises it.
    if (serializableTypes.isEmpty()) {
      return EMPTY;
    }

    // A single member is returned unwrapped, not wrapped in a one-element union.
    if (serializableTypes.size() == 1) {
      return serializableTypes.iterator().next();
    }

    return new UnionType(serializableTypes);
  }

  @NotNull
  public static SerializableType createGenericType(@NotNull SerializableType mainType, @NotNull SerializableType elementType) {
    // Dispatch is by presentable name: main type Class with element String gives
    // ClassType(String), Module gives ModuleType, and anything else, such as Array, becomes a
    // collection type.
    final String presentableName = mainType.getPresentableName();

    if (presentableName.equals("Class")) {
      return new ClassType(elementType);
    }

    if (presentableName.equals("Module")) {
      return new ModuleType(elementType);
    }

    return createCollectionType(mainType, elementType);
  }

  @NotNull
  public static SerializableType createCollectionType(@NotNull SerializableType collectionType, @NotNull SerializableType elementType) {
    // An element known to be EMPTY adds nothing, so the bare collection type is returned; the test
    // is by identity, which is why deserialize maps an empty name back to EMPTY.
    if (elementType == EMPTY) {
      return collectionType;
    }

    return new CollectionType(collectionType, elementType);
  }

  public static boolean isEmpty(@Nullable SerializableType serializableType) {
    return serializableType == null || serializableType == EMPTY;

  }

  @NotNull
  public static SerializableType createHashType(@NotNull SerializableType hashType,
                                                @NotNull SerializableType keyType,
                                                @NotNull SerializableType valueType) {
    // The bare hash type comes back only when both key and value are EMPTY; with just one EMPTY, a
    // HashType is still built and keeps EMPTY in that slot.
    if (keyType == EMPTY && valueType == EMPTY) {
      return hashType;
    }

    return new HashType(hashType, keyType, valueType);
  }

  public static SerializableType createProcType(@NotNull SerializableType selfType, @NotNull RSignature signature) {
    return new ProcType(selfType, signature);
  }

  @NotNull
  public static SerializableType deserialize(@NotNull StubInputStream stubInputStream) throws IOException {
    // The leading varint is the number serialize wrote from getKind().getOrder(), and it decides
    // which payload follows.
    final SerializableTypeKind kind = SerializableTypeKind.valueOf(stubInputStream.readVarInt());

    switch (kind) {
      case FULLY_QUALIFIED:
        String type = Objects.requireNonNull(stubInputStream.readNameString());

        // Common names map back to the shared constants so identity checks against them still hold
        // after a round trip; an empty name gives EMPTY.
        if (type.isEmpty()) return EMPTY;
        if (type.equals("TrueClass")) return TRUE;
        if (type.equals("FalseClass")) return FALSE;
        if (type.equals("NilClass")) return NIL;
        if (type.equals("String")) return STRING;

        return new FullyQualifiedType(type);
      case QUALIFIED:
        return new QualifiedType(Objects.requireNonNull(stubInputStream.readNameString()));
      case UNION:
        // A union is stored as its member count followed by each member, and any member may itself
        // be nested.
        int size = stubInputStream.readVarInt();
        List<SerializableType> types = new ArrayList<>();
        for (int i = 0; i < size; i++) {
          types.add(deserialize(stubInputStream));
        }
        return new UnionType(types);
      case COLLECTION:
        // Constructor arguments are evaluated left to right, so the collection type is read before
        // the element type, matching serialize; the same holds for the hash's three parts and the
        // proc's self type and signature.
        return new CollectionType(deserialize(stubInputStream), deserialize(stubInputStream));
      case HASH:
        return new HashType(deserialize(stubInputStream), deserialize(stubInputStream), deserialize(stubInputStream));
      case PROC:
        return new ProcType(deserialize(stubInputStream), deserializeSignature(stubInputStream));
      case MODULE_OR_CLASS:
        return new ModuleOrClassType(deserialize(stubInputStream));
      case MODULE:
        return new ModuleType(deserialize(stubInputStream));
      case CLASS:
        return new ClassType(deserialize(stubInputStream));
      default:
        // Any kind without a case here stops reading with an IllegalArgumentException naming it.
        throw new IllegalArgumentException(kind.toString());
    }
  }

  public static void serialize(@NotNull StubOutputStream stream, @NotNull SerializableType type) throws IOException {
    // The kind number goes first so deserialize knows how to read the rest; each case below must
    // write its parts in the order the matching deserialize case reads them.
    stream.writeVarInt(type.getKind().getOrder());
    switch (type.getKind()) {
      case FULLY_QUALIFIED:
        stream.writeName(((FullyQualifiedType)type).getType());
        break;
      case QUALIFIED:
        stream.writeName(((QualifiedType)type).getType());
        break;
      case UNION:
        final UnionType unionType = (UnionType)type;
        stream.writeVarInt(unionType.getTypes().size());
        for (SerializableType serializableType : unionType.getTypes()) {
          serialize(stream, serializableType);
        }
        break;
      case COLLECTION:
        final CollectionType type1 = (CollectionType)type;
        serialize(stream, type1.getCollectionType());
        serialize(stream, type1.getElementType());
        break;
      case HASH:
        HashType hashType = (HashType)type;
        serialize(stream, hashType.getHashType());
        serialize(stream, hashType.getKeyType());
        serialize(stream, hashType.getValueType());
        break;
      case PROC:
        ProcType procType = (ProcType)type;
        serialize(stream, procType.getSelfType());
        serializeSignature(stream, procType.getSignature());
        break;
      case MODULE_OR_CLASS:
        ModuleOrClassType moduleOrClassType = (ModuleOrClassType)type;
        serialize(stream, moduleOrClassType.getOriginalType());
        break;
      case MODULE:
        ModuleType moduleType = (ModuleType)type;
        serialize(stream, moduleType.getOriginalType());
        break;
      case CLASS:
        ClassType classType = (ClassType)type;
        serialize(stream, classType.getOriginalType());
        break;
      default:
        throw new IllegalArgumentException("Don't know how to serialize " + type.getKind());
    }
  }

  /**
   * These shared instances are the identity targets for isEmpty and the EMPTY checks in the create
   * methods, and deserialize returns them for the matching names.
   */
  public static final SerializableType EMPTY = new FullyQualifiedType("");
  public static final SerializableType TRUE = new FullyQualifiedType("TrueClass");
  public static final SerializableType FALSE = new FullyQualifiedType("FalseClass");
  public static final SerializableType NIL = new FullyQualifiedType("NilClass");
  public static final SerializableType STRING = new FullyQualifiedType("String");
  /**
   * Declared after TRUE and FALSE because static fields initialise in text order; placed earlier,
   * both would still be null when this list is built.
   */
  public static final SerializableType BOOLEAN = new UnionType(Arrays.asList(TRUE, FALSE));

  public static void serializeSignature(@NotNull StubOutputStream dataStream, @NotNull RSignature signature) throws IOException {
    // Parameters go first as a sequence, each as name then type, and the return type follows;
    // deserializeSignature reads them in the same order.
    DataInputOutputUtilRt.writeSeq(dataStream, signature.getParameterTypes(), x -> serializeTypedArgument(dataStream, x));
    serialize(dataStream, signature.getReturnType());
  }

  @NotNull
  public static RSignature deserializeSignature(@NotNull StubInputStream dataStream) throws IOException {
    final List<RSignature.TypedArgument> params = DataInputOutputUtilRt.readSeq(dataStream,
                                                                                () -> deserializeTypedArgument(dataStream));
    final SerializableType returnType = deserialize(dataStream);
    return new RSignature(params, returnType);
  }

  public static void serializeTypedArgument(@NotNull StubOutputStream dataStream, @NotNull RSignature.TypedArgument argument) throws IOException {
    // The name precedes the type, matching deserializeTypedArgument, which reads the name and then
    // the type through left-to-right argument evaluation.
    dataStream.writeName(argument.name);
    SerializableTypeUtil.serialize(dataStream, argument.type);
  }

  @NotNull
  public static RSignature.TypedArgument deserializeTypedArgument(@NotNull StubInputStream dataStream) throws IOException {
    return new RSignature.TypedArgument(Objects.requireNonNull(dataStream.readNameString()), deserialize(dataStream));
  }
}
