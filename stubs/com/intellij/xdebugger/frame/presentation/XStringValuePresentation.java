// Stand-in for the host platform's com.intellij.xdebugger.frame.presentation.XStringValuePresentation.
package com.intellij.xdebugger.frame.presentation;

/** A string value, shown quoted. */
public class XStringValuePresentation extends XValuePresentation {
  private final String myValue;

  public XStringValuePresentation(String value) {
    myValue = value;
  }

  @Override
  public void renderValue(XValueTextRenderer renderer) {
    renderer.renderStringValue(myValue);
  }
}
