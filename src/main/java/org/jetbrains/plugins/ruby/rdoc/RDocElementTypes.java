/*
 * Holds the root element type for RDoc file trees.
 */
package org.jetbrains.plugins.ruby.rdoc;

import com.intellij.psi.tree.IFileElementType;

public class RDocElementTypes {
  public static final IFileElementType RDOC_FILE = new IFileElementType(RDocLanguage.INSTANCE);
}
