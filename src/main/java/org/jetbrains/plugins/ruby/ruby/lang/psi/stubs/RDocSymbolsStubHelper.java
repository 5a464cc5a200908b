/*
 * Serializes the documentation symbols of an RDocSymbolsStub to a stub stream and reads them back
 * into a map keyed by name. writeSymbols writes a varint count and then, for each symbol, a
 * one-byte kind id followed by that kind's fields. readSymbols reads the count, picks a
 * DocumentationSymbolType constant from each id and rebuilds the map. Each enum constant ties an
 * id, an exact symbol class and a helper whose doSerialize and doDeSerialize must handle the same
 * fields in the same order, because the stream carries no field markers.
 */
package org.jetbrains.plugins.ruby.ruby.lang.psi.stubs;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMember;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMethod;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.MethodNameFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.AnnotationsHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.MethodAnnotationData;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.ArgumentInfo;

/**
 * @see DocumentationSymbol
 */
public class RDocSymbolsStubHelper {
  public static void writeSymbols(@NotNull RDocSymbolsStub stub, @NotNull final StubOutputStream dataStream) throws IOException {
    Collection<DocumentationSymbol> symbols = stub.getDocumentationSymbols().values();
    // The count comes first so readSymbols knows how many records follow; symbols are written in
    // the iteration order of the map's values.
    dataStream.writeVarInt(symbols.size());
    for (DocumentationSymbol symbol : symbols) {
      writeSymbol(symbol, dataStream);
    }
  }

  /**
   * Returns an immutable empty map for a zero count, and otherwise a LinkedHashMap that keeps the
   * records in stream order.
   */
  @NotNull
  public static Map<String, DocumentationSymbol> readSymbols(@NotNull StubElement parentStub,
                                                             @NotNull final StubInputStream dataStream) throws IOException {
    final int size = dataStream.readVarInt();
    if (size == 0) {
      return Collections.emptyMap();
    }
    Map<String, DocumentationSymbol> result = new LinkedHashMap<String, DocumentationSymbol>();
    for (int i = 0; i < size; i++) {
      DocumentationSymbol symbol = readSymbol(parentStub, dataStream);
      // Symbols are keyed by name, so if two share a name the later value replaces the earlier one
      // while the key keeps its first position.
      result.put(symbol.getName(), symbol);
    }
    return result;
  }

  private static void writeSymbol(@NotNull DocumentationSymbol documentationSymbol,
                                  @NotNull final StubOutputStream dataStream) throws IOException {
    for (DocumentationSymbolType type : DocumentationSymbolType.values()) {
      // Matching uses exact class equality, so a subclass of DocumentationMember or
      // DocumentationMethod matches no constant; the id byte is written before the fields so
      // readSymbol can choose the helper.
      if (documentationSymbol.getClass() == type.getClazz()) {
        dataStream.writeByte(type.getId());
        type.getSerializationHelper().serialize(documentationSymbol, dataStream);
      }
    }
  }

  /**
   * Reads the kind byte that writeSymbol wrote and hands the rest of the record to the helper with
   * that id; an id with no constant ends in an AssertionError.
   */
  @NotNull
  private static DocumentationSymbol readSymbol(@NotNull StubElement parentStub, @NotNull final StubInputStream dataStream) throws IOException {
    final byte id = dataStream.readByte();
    for (DocumentationSymbolType documentationSymbolType : DocumentationSymbolType.values()) {
      if (id == documentationSymbolType.getId()) {
        return documentationSymbolType.getSerializationHelper().deSerialize(parentStub, dataStream);
      }
    }
    throw new AssertionError("could not find id for this DocumentationSymbol");
  }

  /**
   * Registry of the symbol kinds that can be serialized. writeSymbol looks constants up by class
   * and readSymbol by id, so each id must be distinct and fit in a byte, and each class may appear
   * only once.
   */
  private enum DocumentationSymbolType {
    DOCUMENTATION_MEMBER(0, DocumentationMember.class, new DocumentationMemberSerializationHelper()),
    DOCUMENTATION_METHOD(1, DocumentationMethod.class, new DocumentationMethodSerializationHelper());

    private final int myId;
    @NotNull
    private final Class<? extends DocumentationSymbol> myClass;
    @NotNull
    private final RDocSymbolsStubHelper.DocumentationSymbolSerializationHelper<? extends DocumentationSymbol> mySerializationHelper;

    private DocumentationSymbolType(int id, @NotNull Class<? extends DocumentationSymbol> clazz,
                                    @NotNull RDocSymbolsStubHelper.DocumentationSymbolSerializationHelper<? extends DocumentationSymbol> serializationHelper) {
      myId = id;
      myClass = clazz;
      mySerializationHelper = serializationHelper;
    }

    public int getId() {
      return myId;
    }

    @NotNull
    public Class<? extends DocumentationSymbol> getClazz() {
      return myClass;
    }

    @NotNull
    public RDocSymbolsStubHelper.DocumentationSymbolSerializationHelper<?> getSerializationHelper() {
      return mySerializationHelper;
    }

    /**
     * Encodes a symbol Type as 0 to 3, and the int overload below is its inverse, so the two must
     * change together. For example, CLASS_METHOD is written as 1, and 1 reads back as
     * CLASS_METHOD. Any other Type throws IllegalArgumentException, so only these four kinds can
     * be stored.
     */
    private static int getSymbolType(@NotNull Type type) {
      if (type == Type.INSTANCE_METHOD) {
        return 0;
      }
      else if (type == Type.CLASS_METHOD) {
        return 1;
      }
      else if (type == Type.FIELD_READER) {
        return 2;
      }
      else if (type == Type.FIELD_WRITER) {
        return 3;
      }
      else {
        throw new IllegalArgumentException("Unsupported serialization type: " + type);
      }
    }

    @NotNull
    private static Type getSymbolType(int type) {
      switch (type) {
        case 0:
          return Type.INSTANCE_METHOD;
        case 1:
          return Type.CLASS_METHOD;
        case 2:
          return Type.FIELD_READER;
        case 3:
          return Type.FIELD_WRITER;
        default:
          throw new IllegalArgumentException("Unsupported deserialization type: " + type);
      }
    }

    /**
     * Turns the stored access-type name back into the enum. A null name is logged as a corrupted
     * stub and replaced by ACCESSOR so reading can go on; an unknown non-null name makes valueOf
     * throw IllegalArgumentException.
     */
    @NotNull
    private static DocumentationMember.AccessType getAccessType(@Nullable String s) {
      if (s == null) {
        Logger.getInstance(DocumentationSymbolType.class).warn(new IllegalStateException("corrupted stub"));
        return DocumentationMember.AccessType.ACCESSOR;
      }
      return DocumentationMember.AccessType.valueOf(s);
    }

    /**
     * Field order is: optional range element, name, type byte, return type, access-type name.
     * doDeSerialize reads them back in exactly that order.
     */
    private static class DocumentationMemberSerializationHelper extends RDocSymbolsStubHelper.DocumentationSymbolSerializationHelper<DocumentationMember> {
      @Override
      public void doSerialize(@NotNull DocumentationMember doc, @NotNull StubOutputStream dataStream) throws IOException {
        RangeInDocumentFakePsiElement.SERIALIZATION_HELPER.doSerializeNullable(doc.getPsiElement(), dataStream);
        dataStream.writeUTFFast(doc.getName());
        dataStream.writeByte(getSymbolType(doc.getType()));
        SerializableTypeUtil.serialize(dataStream, doc.getReturnType());
        dataStream.writeName(doc.getAccessType().name());
      }

      @NotNull
      @Override
      public DocumentationMember doDeSerialize(@NotNull StubElement parentStub, @NotNull StubInputStream dataStream) throws IOException {
        final RangeInDocumentFakePsiElement psiElement =
          RangeInDocumentFakePsiElement.SERIALIZATION_HELPER.doDeSerializeNullable(parentStub, dataStream);
        final String name = dataStream.readUTFFast();
        final Type type = getSymbolType(dataStream.readByte());
        final SerializableType returnType = SerializableTypeUtil.deserialize(dataStream);
        final DocumentationMember.AccessType accessType = getAccessType(dataStream.readNameString());
        return new DocumentationMember(psiElement, name, type, returnType, accessType);
      }
    }

    /**
     * Field order is: optional range element, optional name element, name, type byte, argument
     * infos after their count, argument elements after their count, then annotation data.
     */
    private static class DocumentationMethodSerializationHelper extends RDocSymbolsStubHelper.DocumentationSymbolSerializationHelper<DocumentationMethod> {
      @Override
      public void doSerialize(@NotNull DocumentationMethod doc, @NotNull StubOutputStream dataStream) throws IOException {
        RangeInDocumentFakePsiElement.SERIALIZATION_HELPER.doSerializeNullable(doc.getPsiElement(), dataStream);
        MethodNameFakePsiElement.SERIALIZATION_HELPER.doSerializeNullable(doc.getNameElement(), dataStream);
        dataStream.writeUTFFast(doc.getName());
        dataStream.writeByte(getSymbolType(doc.getType()));
        final DocumentationMethod.Arguments arguments = doc.getArguments();
        int size = arguments.getArgumentInfos().size();
        dataStream.writeVarInt(size);
        for (ArgumentInfo argumentInfo : arguments.getArgumentInfos()) {
          argumentInfo.serialize(dataStream);
        }
        // A null argument-element list is written as a zero count, so after a round trip it comes
        // back as an empty list rather than null.
        if (arguments.getArgumentElements() == null) {
          dataStream.writeVarInt(0);
        }
        else {
          dataStream.writeVarInt(arguments.getArgumentElements().size());
          for (RangeInDocumentFakePsiElement argument : arguments.getArgumentElements()) {
            RangeInDocumentFakePsiElement.SERIALIZATION_HELPER.doSerialize(argument, dataStream);
          }
        }
        AnnotationsHelper.serialize(doc.getAnnotationData(), dataStream);
      }

      @NotNull
      @Override
      public DocumentationMethod doDeSerialize(@NotNull StubElement parentStub, @NotNull StubInputStream dataStream) throws IOException {
        final RangeInDocumentFakePsiElement psiElement =
          RangeInDocumentFakePsiElement.SERIALIZATION_HELPER.doDeSerializeNullable(parentStub, dataStream);
        final MethodNameFakePsiElement nameElement =
          MethodNameFakePsiElement.SERIALIZATION_HELPER.doDeSerializeNullable(parentStub, dataStream);
        final String name = dataStream.readUTFFast();
        final Type type = getSymbolType(dataStream.readByte());
        final List<ArgumentInfo> infos = new ArrayList<ArgumentInfo>();
        final int size = dataStream.readVarInt();
        for (int i = 0; i < size; i++) {
          infos.add(ArgumentInfo.deSerialize(dataStream));
        }
        final List<RangeInDocumentFakePsiElement> argumentElements = new ArrayList<RangeInDocumentFakePsiElement>();
        final int elementsSize = dataStream.readVarInt();
        for (int i = 0; i < elementsSize; i++) {
          // Elements are read with the non-nullable helper, matching the non-nullable writes in
          // doSerialize.
          argumentElements.add(RangeInDocumentFakePsiElement.SERIALIZATION_HELPER.doDeSerialize(parentStub, dataStream));
        }
        final MethodAnnotationData annotationData = AnnotationsHelper.deserialize(parentStub, dataStream);
        return new DocumentationMethod(psiElement,
                                       nameElement,
                                       name,
                                       type,
                                       new DocumentationMethod.Arguments(infos, argumentElements),
                                       annotationData);
      }
    }
  }

  /**
   * Bridges the untyped symbols that writeSymbol and readSymbol handle to the typed hooks.
   * serialize casts to T without a check, so callers must pass a symbol of the helper's own class;
   * writeSymbol ensures this by matching the exact class first.
   */
  private static abstract class DocumentationSymbolSerializationHelper<T extends DocumentationSymbol> {
    public void serialize(@NotNull DocumentationSymbol doc, @NotNull StubOutputStream dataStream) throws IOException {
      doSerialize((T)doc, dataStream);
    }

    @NotNull
    public DocumentationSymbol deSerialize(@NotNull StubElement parentStub, @NotNull StubInputStream dataStream) throws IOException {
      return doDeSerialize(parentStub, dataStream);
    }

    public abstract void doSerialize(@NotNull T doc, @NotNull StubOutputStream dataStream) throws IOException;

    public abstract T doDeSerialize(@NotNull StubElement parentStub, @NotNull StubInputStream dataStream) throws IOException;
  }

}
