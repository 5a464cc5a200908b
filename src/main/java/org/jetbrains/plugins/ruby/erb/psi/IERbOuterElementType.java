/*
 * A subclass of IERbElementType that marks outer element types, and both constructors pass their
 * names straight through.
 */
package org.jetbrains.plugins.ruby.erb.psi;

import org.jetbrains.annotations.NonNls;

public class IERbOuterElementType extends IERbElementType {

  public IERbOuterElementType(@NonNls String debugName) {
    super(debugName);
  }

  public IERbOuterElementType(String debugName, String presentableName) {
    super(debugName, presentableName);
  }
}
