/*
 * Models a YARD @!attribute directive that carries nested child tags. When asked for symbols, it
 * collects the types of its @return children and merges them into one union type. It then hands
 * off to a temporary YARDAttrTag built from the same PSI element, name, access type and
 * description, so the rules for creating reader and writer members live in one place. toString
 * gives a readable debug form that includes every child tag.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMember;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.rdoc.yard.DocumentationSymbolProducer;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.base.YARDCompositeTag;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil;

public class YARDAttributeDirective extends YARDCompositeTag implements DocumentationSymbolProducer {
  @NotNull
  private final DocumentationMember.AccessType myType;
  @NotNull
  private final String description;

  public YARDAttributeDirective(@Nullable final RangeInDocumentFakePsiElement psiElement,
                                @NotNull final String name,
                                @NotNull final DocumentationMember.AccessType accessType,
                                @NotNull final String description,
                                @NotNull final List<YARDTag> childTags) {
    super(psiElement, name, childTags);
    myType = accessType;
    this.description = description;
  }

  @NotNull
  public String getDescription() {
    return description;
  }

  @NotNull
  public DocumentationMember.AccessType getAccessType() {
    return myType;
  }

  @Override
  @NotNull
  public Collection<DocumentationSymbol> createDocumentationSymbols() {
    final Collection<SerializableType> returnTypes = new ArrayList<SerializableType>();
    for (YARDTag tag : getChildTags()) {
      if (tag instanceof YARDReturnTag) {
        // Return tags without a type are skipped, so with no typed @return child the union is
        // built from an empty collection.
        ContainerUtil.addIfNotNull(returnTypes, (((YARDReturnTag)tag).getType()));
      }
    }
    // For example, children "@return [String]" and "@return [Integer]" become a single union type,
    // which becomes the type of both the reader and the writer.
    final SerializableType returnType = SerializableTypeUtil.createUnionType(returnTypes);
    return new YARDAttrTag(getPsiElement(), getName(), getAccessType(), returnType, getDescription()).createDocumentationSymbols();
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder("@!attribute ");
    sb.append("mode=").append(getAccessType().name());
    sb.append(" name=").append(getName());
    // The description is trimmed only for display; the stored value keeps its surrounding
    // whitespace.
    sb.append(" desc={").append(getDescription().trim()).append("}");
    sb.append(" psi={").append(getPsiElement()).append("}");
    sb.append(" childTags={");
    for (YARDTag tag : getChildTags()) {
      // A comma follows every child, including the last, and an empty child list prints as "{}".
      sb.append(tag.toString()).append(",");
    }
    sb.append("}");

    return sb.toString();
  }
}
