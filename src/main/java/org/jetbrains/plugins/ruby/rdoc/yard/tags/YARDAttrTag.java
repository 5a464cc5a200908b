/*
 * Represents a YARD attribute tag of the @attr family and turns it into reader and/or writer
 * documentation members. The two static helpers map either a tag spelling or a short mode word to
 * an access type, and return null for anything unrecognised so callers can reject the input. The
 * access type fixed at construction is the only thing that decides which members
 * createDocumentationSymbols emits. Every emitted member shares this tag's PSI element, name and
 * type.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import java.util.ArrayList;
import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMember;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.rdoc.yard.DocumentationSymbolProducer;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.base.YARDVariableRelatedTag;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;

public class YARDAttrTag extends YARDVariableRelatedTag implements DocumentationSymbolProducer {
  /**
   * Chooses between reader, writer or both in createDocumentationSymbols, and is passed on to each
   * member it creates.
   */
  @NotNull
  private final DocumentationMember.AccessType myAccessType;

  public YARDAttrTag(@Nullable final RangeInDocumentFakePsiElement psiElement, @NotNull final String name, @NotNull final DocumentationMember.AccessType accessType, @NotNull final SerializableType type, final String description) {
    super(psiElement, name, type, description, RDocTokenTypes.ATTR);
    myAccessType = accessType;
  }

  @Nullable
  public static DocumentationMember.AccessType getAccessTypeFromTagName(@NotNull final String tagName) {
    // Matching is exact and case-sensitive, so a variant such as "@ATTR" or "@attribute" falls
    // through to null.
    if (tagName.equals("@attr")) {
      return DocumentationMember.AccessType.ACCESSOR;
    }
    if (tagName.equals("@attr_reader")) {
      return DocumentationMember.AccessType.READER;
    }
    if (tagName.equals("@attr_writer")) {
      return DocumentationMember.AccessType.WRITER;
    }
    return null;
  }

  @Nullable
  public static DocumentationMember.AccessType getAccessTypeFromModeName(@NotNull final String modeName) {
    // Mode words come from the attribute directive syntax; "rw" means both directions, and an
    // empty or unknown word yields null.
    if ("rw".equals(modeName)) {
      return DocumentationMember.AccessType.ACCESSOR;
    }
    if ("r".equals(modeName)) {
      return DocumentationMember.AccessType.READER;
    }
    if ("w".equals(modeName)) {
      return DocumentationMember.AccessType.WRITER;
    }
    return null;
  }

  // An accessor yields both a reader and a writer ("name=") symbol
  @Override
  @NotNull
  public Collection<DocumentationSymbol> createDocumentationSymbols() {
    // The capacity is 2 because at most one reader and one writer are ever added; any access type
    // other than the three handled leaves the list empty.
    final Collection<DocumentationSymbol> result = new ArrayList<DocumentationSymbol>(2);
    if (myAccessType == DocumentationMember.AccessType.READER || myAccessType == DocumentationMember.AccessType.ACCESSOR) {
      result.add(new DocumentationMember(getPsiElement(), getName(), Type.FIELD_READER, getType(), myAccessType));
    }
    if (myAccessType == DocumentationMember.AccessType.WRITER || myAccessType == DocumentationMember.AccessType.ACCESSOR) {
      // The writer takes the Ruby setter name, so an attribute "count" yields a member named
      // "count=" with the same type as the reader.
      result.add(new DocumentationMember(getPsiElement(), getName() + "=", Type.FIELD_WRITER, getType(), myAccessType));
    }
    return result;
  }
}
