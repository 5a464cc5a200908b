/*
 * Slim tag element built on the XML tag implementation and marked as an HTML tag. A tag with an
 * empty name reports "div". getAttribute matches names case-insensitively when the tag is not case
 * sensitive, and it resolves class/id shorthand names through the attribute's local name. The
 * inner delegate stores every class attribute's value as one space-separated entry in the
 * attribute value cache.
 */
package org.jetbrains.plugins.slim.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.Comparing;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.html.HtmlTag;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.impl.source.xml.XmlTagDelegate;
import com.intellij.psi.impl.source.xml.XmlTagImpl;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlChildRole;
import com.intellij.util.CharTable;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.slim.psi.SlimElementTypes;

public final class SlimTagImpl extends XmlTagImpl implements HtmlTag {
  public SlimTagImpl() {
    super(SlimElementTypes.SLIM_TAG);
  }

  @NotNull
  @Override
  public String getName() {
    String name = super.getName();
    // An empty or null inherited name becomes "div", and toString uses the same result.
    return !StringUtil.isEmpty(name) ? name : "div";
  }

  @Override
  public String toString() {
    return "SlimTag:" + getName();
  }

  @Override
  public XmlAttribute getAttribute(String qname) {
    if (qname == null) return null;

    final CharTable charTableByTree = SharedImplUtil.findCharTableByTree(this);

    XmlAttribute[] attributes = getAttributes();
    // The query is interned in the tree's char table, as the shorthand names below are, so both
    // sides of the comparison come from the same table.
    final CharSequence localName = charTableByTree.intern(qname);

    final boolean caseInsensitive = !isCaseSensitive();
    for(XmlAttribute a:attributes) {
      final ASTNode attributeName = XmlChildRole.ATTRIBUTE_NAME_FINDER.findChild(a.getNode());
      // For a SlimClassOrIdImpl name node, the attribute's local name is used instead of the
      // node's characters. Any other node supplies its own characters, and an attribute with no
      // name node gives null and never matches.
      final CharSequence foundName = (attributeName instanceof SlimClassOrIdImpl) ?
                                     charTableByTree.intern(a.getLocalName()) :
                                     attributeName != null ? attributeName.getChars() : null;
      // Case-sensitive tags compare with equals. Other tags use Comparing.equal with case ignored,
      // so "CLASS" matches "class". The first match wins.
      if(foundName != null && (!caseInsensitive && foundName.equals(localName) || caseInsensitive && Comparing.equal(foundName, localName, false))) return a;
    }

    return null;
  }

  @NotNull
  @Override
  protected XmlTagDelegate createDelegate() {
    return new SlimTagImplDelegate();
  }


  private class SlimTagImplDelegate extends XmlTagImplDelegate {
    private SlimTagImplDelegate() {
      super(SlimTagImpl.this);
    }

    @Override
    protected void cacheOneAttributeValue(String name, String value, Map<String, String> attributesValueMap) {
      // For class, the passed value is ignored. All class attributes are appended, each followed
      // by a space, and the result is trimmed, so values "a" and "b" are stored as "a b".
      if (name.equals("class")) {
        XmlAttribute[] attributes = SlimTagImpl.this.getAttributes();
        StringBuilder attributeValue = new StringBuilder();
        for (XmlAttribute attribute : attributes) {
          if (attribute.getName().equals("class")) {
            attributeValue.append(attribute.getValue()).append(' ');
          }
        }
        attributesValueMap.put(name, attributeValue.toString().trim());
      } else {
        super.cacheOneAttributeValue(name, value, attributesValueMap);
      }
    }
  }
}
