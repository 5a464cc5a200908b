/*
 * Represents a YARD @!method directive that declares a method purely in documentation. It keeps
 * the shared method-directive state (name element, arguments, description, child tags) in its
 * superclass and adds symbol creation. That produces at most one instance-method symbol, whose
 * annotation data comes from all child tags together with the description.
 */
package org.jetbrains.plugins.ruby.rdoc.yard.tags;

import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.DocumentationMethod;
import org.jetbrains.plugins.ruby.rdoc.DocumentationSymbol;
import org.jetbrains.plugins.ruby.rdoc.yard.DocumentationSymbolProducer;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.MethodNameFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.base.YARDSubMethodDirective;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.AnnotationsHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.annotations.MethodAnnotationDataImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.Type;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;

public class YARDMethodDirective extends YARDSubMethodDirective implements DocumentationSymbolProducer {
  public YARDMethodDirective(@Nullable final RangeInDocumentFakePsiElement psiElement,
                         @Nullable final MethodNameFakePsiElement nameElement,
                         @NotNull final String name,
                         @NotNull final DocumentationMethod.Arguments arguments,
                         @NotNull final String description,
                         @NotNull final List<YARDTag> childTags) {
    super(psiElement, nameElement, name, arguments, description, childTags);
  }

  @Override
  @NotNull
  public Collection<DocumentationSymbol> createDocumentationSymbols() {
    final Collection<SerializableType> returnTypes = new ArrayList<SerializableType>();
    for (YARDTag tag : getChildTags()) {
      if (tag instanceof YARDReturnTag) {
        ContainerUtil.addIfNotNull(returnTypes, (((YARDReturnTag)tag).getType()));
      }
    }
    final RangeInDocumentFakePsiElement element = getPsiElement();
    // Without a PSI range there is nothing to anchor the symbol to, so no method is reported
    // instead of one with a null element.
    if (element == null) return Collections.emptyList();
    // The symbol is always registered as an instance method, whatever the name or the child tags
    // say.
    return Collections.<DocumentationSymbol>singleton(
        new DocumentationMethod(element, myNameElement, getName(), Type.INSTANCE_METHOD, getArguments(),
                                new MethodAnnotationDataImpl(
                                        AnnotationsHelper.createYARDDataFromYardTagsAndPsiHelp(getChildTags(), getDescription()),
                                        false, null)));
  }

  @Override
  public String toString() {
    // The prefix marks the directive kind, and the shared name, argument and tag details come from
    // the superclass.
    return "@!method " + super.toString();
  }
}
