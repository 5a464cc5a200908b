/*
 * An element type in the ERb language whose presentable name can differ from its debug name. The
 * one-argument constructor uses the debug name for both.
 */
package org.jetbrains.plugins.ruby.erb.psi;

import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.plugins.ruby.erb.ERbLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.psi.PresentableElementType;

public class IERbElementType extends IElementType implements PresentableElementType {
  private final String myName;

  public IERbElementType(@NonNls String debugName) {
    this(debugName, debugName);
  }

  public IERbElementType(String debugName, String presentableName) {
    super(debugName, ERbLanguage.RHTML);
    myName = presentableName;
  }

  public String getPresentableName() {
    return myName;
  }

}
