// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.GherkinElementType.
package org.jetbrains.plugins.cucumber.psi;

import com.intellij.psi.tree.IElementType;

/** An element or token type of the Gherkin language. */
public class GherkinElementType extends IElementType {
  private final String myDebugName;

  public GherkinElementType(String debugName) {
    super(debugName, GherkinLanguage.INSTANCE);
    myDebugName = debugName;
  }

  @Override
  public String toString() {
    return myDebugName;
  }
}
