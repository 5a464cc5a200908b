/*
 * Represents a YARD @overload tag, describing one alternative signature of a method with its own
 * arguments, description and child tags. All of its state and behaviour come from
 * YARDSubMethodDirective, and the only addition is the "@overload " prefix on its debug text.
 * Unlike YARDMethodDirective it does not implement DocumentationSymbolProducer, so this class
 * creates no documentation symbols itself.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMethod;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.MethodNameFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.base.YARDSubMethodDirective;

public class YARDOverloadDirective extends YARDSubMethodDirective {

  public YARDOverloadDirective(@Nullable final RangeInDocumentFakePsiElement psiElement,
                         @Nullable final MethodNameFakePsiElement nameElement,
                         @NotNull final String name,
                         @NotNull final DocumentationMethod.Arguments arguments,
                         @NotNull final String description,
                         @NotNull final List<YARDTag> childTags) {
    // All arguments go straight to the superclass; both the PSI range and the name element may be
    // null.
    super(psiElement, nameElement, name, arguments, description, childTags);
  }

  @Override
  public String toString() {
    // The prefix tells overloads apart from @!method directives in debug output.
    return "@overload " + super.toString();
  }
}
