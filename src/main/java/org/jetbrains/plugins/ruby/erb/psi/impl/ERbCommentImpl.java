/*
 * PSI node for an ERB comment, always created with the RHTML_COMMENT_ELEMENT type.
 */
package org.jetbrains.plugins.ruby.erb.psi.impl;

import com.intellij.psi.impl.source.tree.CompositePsiElement;

import org.jetbrains.plugins.ruby.erb.ERbElementTypes;

public class ERbCommentImpl extends CompositePsiElement {
  public ERbCommentImpl() {
    super(ERbElementTypes.RHTML_COMMENT_ELEMENT);
  }
}
