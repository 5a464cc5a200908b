/*
 * Doctype element that maps the keyword of a Slim doctype declaration to a DTD URL through a fixed
 * lookup table. It also serves as its own prolog, doctype and name element. getDtdUri lowercases
 * the DOCTYPE token's text before the lookup, so keyword case does not matter. createUrlReference
 * builds a reference over the whole DOCTYPE element, and its completion variants are the table's
 * keywords.
 */
package org.jetbrains.plugins.slim.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.impl.source.xml.XmlDoctypeImpl;
import com.intellij.psi.xml.XmlDoctype;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlProlog;
import com.intellij.util.ArrayUtil;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.slim.psi.SlimTokenTypes;

public final class SlimDoctypeImpl
  extends XmlDoctypeImpl
  implements XmlProlog {
  /**
   * Maps keyword to DTD URL. html and 5 map to null, so getDtdUri returns null for them just as
   * for unknown keywords. The map cannot be modified after static initialisation.
   */
  private static final Map<String, String> DOCTYPE_TO_DTD;
  static {
    Map<String, String> map = new HashMap<String,String>();
    map.put("html", null);
    map.put("5", null);
    map.put("1.1", "http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd");
    map.put("strict", "http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd");
    map.put("frameset", "http://www.w3.org/TR/xhtml1/DTD/xhtml1-frameset.dtd");
    map.put("mobile", "http://www.openmobilealliance.org/tech/DTD/xhtml-mobile12.dtd");
    map.put("basic", "http://www.w3.org/TR/xhtml-basic/xhtml-basic11.dtd");
    map.put("transitional", "http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd");
    DOCTYPE_TO_DTD = Collections.unmodifiableMap(map);
  }

  /**
   * @return the DTD URL for the doctype keyword of this declaration, or null if it has none.
   */
  @Override
  public String getDtdUri() {
    final ASTNode type = findChildByType(SlimTokenTypes.DOCTYPE);
    // For example, "Strict" is lowercased to "strict" and returns the xhtml1-strict DTD URL. With
    // no DOCTYPE child, the result is null.
    return type == null ? null : DOCTYPE_TO_DTD.get(StringUtil.toLowerCase(type.getText()));
  }


  protected PsiReference createUrlReference(PsiElement dtdUrlElement) {
    // The range runs from 0 to the element's text length, so it covers the whole keyword. The
    // Immediate reference resolves directly to this doctype.
    return new PsiReferenceBase.Immediate<PsiElement>(dtdUrlElement, TextRange.from(0, dtdUrlElement.getTextLength()), this) {
      @NotNull
      @Override
      public Object[] getVariants() {
        return ArrayUtil.toObjectArray(DOCTYPE_TO_DTD.keySet());
      }
    };
  }


  public PsiElement getDtdUrlElement() {
    return findPsiChildByType(SlimTokenTypes.DOCTYPE);
  }


  @Override
  public XmlElement getNameElement() {
    // Returning this means callers that ask for the name element get the doctype itself.
    return this;
  }


  @Override
  public XmlDoctype getDoctype() {
    // As a prolog, the element reports itself as its doctype, so the doctype needs no separate
    // prolog wrapper.
    return this;
  }
}
