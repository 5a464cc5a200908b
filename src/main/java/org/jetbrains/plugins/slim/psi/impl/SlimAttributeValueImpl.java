/*
 * Attribute value element that removes surrounding quotes from its value. When it is replaced
 * while written without quotes, no quote delimiter is added. It offers no references for the
 * literal values true, false and nil.
 */
package org.jetbrains.plugins.slim.psi.impl;

import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.xml.XmlAttributeValueImpl;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;

import org.jetbrains.annotations.NotNull;

public final class SlimAttributeValueImpl extends XmlAttributeValueImpl {
  /**
   * Compared against the unquoted value, so a quoted "nil" also yields no references.
   */
  private static final String[] SLIM_INTRODUCED_VALUES = {"true", "false", "nil"};

  @NotNull
  @Override
  public String getValue() {
    String value = super.getValue();
    assert value!=null;
    return StringUtil.unquoteString(value);
  }

  private static boolean isQuoted(@NotNull String value) {
    // Requires at least two characters, so a single quote mark is not counted as both the opening
    // and closing quote.
    return value.length() >= 2 && (value.startsWith("'") && value.endsWith("'") || value.startsWith("\"") && value.endsWith("\""));
  }

  @Override
  public PsiElement replace(@NotNull PsiElement newElement) throws IncorrectOperationException {
    // If this value has no quotes and the replacement is a full XML attribute value, the
    // replacement's opening delimiter is skipped and its next sibling is used in its place.
    if (newElement.getNode().getElementType() == XmlElementType.XML_ATTRIBUTE_VALUE && !isQuoted(super.getValue())) {
      PsiElement firstChild = newElement.getFirstChild();
      if (firstChild != null && firstChild.getNode().getElementType() == XmlTokenType.XML_ATTRIBUTE_VALUE_START_DELIMITER) {
        PsiElement sibling = firstChild.getNextSibling();
        if (sibling != null) {
          return super.replace(sibling);
        }
      }
    }
    // Used for a quoted value, for other element types, or when the replacement has no delimiter
    // or nothing after it.
    return super.replace(newElement);
  }

  @NotNull
  @Override
  public PsiReference[] getReferences() {
    String value = getValue();
    if (ArrayUtil.contains(value, SLIM_INTRODUCED_VALUES)) {
      return PsiReference.EMPTY_ARRAY;
    }
    return super.getReferences();
  }
}
