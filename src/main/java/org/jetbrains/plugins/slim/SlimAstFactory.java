/*
 * Builds the PSI node for each Slim composite element type while the syntax tree is created,
 * choosing the Slim implementation class that matches the type. Each check compares by identity
 * against the shared type constants inherited from the two Slim type interfaces. Any type not
 * matched falls through to the platform's default composite, so a new Slim element type gets a
 * Slim node only once it has a branch here.
 */
package org.jetbrains.plugins.slim;

import com.intellij.lang.ASTFactory;
import com.intellij.psi.impl.source.tree.CompositeElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlTokenType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.slim.psi.SlimElementTypes;
import org.jetbrains.plugins.slim.psi.SlimTokenTypes;
import org.jetbrains.plugins.slim.psi.impl.SlimAttrNameImpl;
import org.jetbrains.plugins.slim.psi.impl.SlimAttributeImpl;
import org.jetbrains.plugins.slim.psi.impl.SlimAttributeValueImpl;
import org.jetbrains.plugins.slim.psi.impl.SlimClassOrIdImpl;
import org.jetbrains.plugins.slim.psi.impl.SlimDoctypeImpl;
import org.jetbrains.plugins.slim.psi.impl.SlimDocumentImpl;
import org.jetbrains.plugins.slim.psi.impl.SlimFilterImpl;
import org.jetbrains.plugins.slim.psi.impl.SlimPseudoWhitespaceImpl;
import org.jetbrains.plugins.slim.psi.impl.SlimTagImpl;

public final class SlimAstFactory extends ASTFactory implements SlimTokenTypes, SlimElementTypes{
  @Override
  public CompositeElement createComposite(@NotNull final IElementType type) {
    if (SLIM_FILTER == type) {
      return new SlimFilterImpl();
    }
    if (SLIM_TAG == type) {
      return new SlimTagImpl();
    }
    if (SLIM_DOCUMENT == type) {
      return new SlimDocumentImpl();
    }
    if (SLIM_DOCTYPE == type) {
      return new SlimDoctypeImpl();
    }
    // SLIM_ARGUMENT and SLIM_ARGUMENT_VALUE are built as the Slim attribute and attribute-value
    // classes, so arguments appear in the tree as attributes.
    if (type == SLIM_ARGUMENT) {
      return new SlimAttributeImpl();
    }
    if (type == SLIM_ATTR_NAME) {
      return new SlimAttrNameImpl();
    }
    if (type == SLIM_ARGUMENT_VALUE) {
      return new SlimAttributeValueImpl();
    }
    if (type == SLIM_CLASS_OR_ID) {
      return new SlimClassOrIdImpl();
    }
    // These two Slim-specific types become pseudo-whitespace nodes, each built with the matching
    // standard XmlTokenType passed to its constructor.
    if (type == SlimElementTypes.XML_END_TAG_START) {
      return new SlimPseudoWhitespaceImpl(XmlTokenType.XML_END_TAG_START);
    }
    if (type == SlimElementTypes.XML_TAG_END) {
      return new SlimPseudoWhitespaceImpl(XmlTokenType.XML_TAG_END);
    }

    return super.createComposite(type);
  }
}
