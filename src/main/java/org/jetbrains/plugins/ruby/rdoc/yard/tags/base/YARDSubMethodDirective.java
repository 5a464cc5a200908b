/*
 * Holds the parsed parts of a YARD directive that describes a method: the method name element, its
 * argument list, a free-text description and nested child tags. The constructor hands the document
 * range, name and children to the composite-tag base and keeps the rest itself. The getters return
 * these values unchanged. toString folds all of them into one debug line.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.tags.base;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMethod;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.MethodNameFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RCommandArgumentListImpl;

public abstract class YARDSubMethodDirective extends YARDCompositeTag {
  @NotNull
  private final DocumentationMethod.Arguments myArguments;
  @NotNull
  private final String myDescription;
  @Nullable
  protected final MethodNameFakePsiElement myNameElement;

  public YARDSubMethodDirective(@Nullable RangeInDocumentFakePsiElement element,
                                @Nullable MethodNameFakePsiElement nameElement,
                                @NotNull String name,
                                @NotNull DocumentationMethod.Arguments arguments,
                                @NotNull String description,
                                @NotNull List<YARDTag> childTags) {
    super(element, name, childTags);
    myArguments = arguments;
    myDescription = description;
    myNameElement = nameElement;
  }

  @NotNull
  public DocumentationMethod.Arguments getArguments() {
    return myArguments;
  }

  @NotNull
  public String getDescription() {
    return myDescription;
  }

  /**
   * The output looks like "name=N desc={D} args={A} psi={P} childTags={t1,t2,}". The arguments are
   * rendered through RCommandArgumentListImpl's presentable-name helper rather than printed raw.
   */
  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("name=").append(getName());
    // Only the description is trimmed, so leading and trailing whitespace or newlines from the doc
    // comment do not show up inside the braces.
    sb.append(" desc={").append(getDescription().trim()).append("}");
    sb.append(" args={").append(RCommandArgumentListImpl.getPresentableName(getArguments().getArgumentInfos())).append("}");
    sb.append(" psi={").append(getPsiElement()).append("}");
    sb.append(" childTags={");
    // A comma follows every child, the last one included. An empty child list gives
    // "childTags={}".
    for (YARDTag tag : getChildTags()) {
      sb.append(tag.toString()).append(",");
    }
    sb.append("}");
    return sb.toString();
  }
}
