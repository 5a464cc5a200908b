// Stand-in for the host platform's com.intellij.ui.IdeBorderFactory.
package com.intellij.ui;

public class IdeBorderFactory {
  public static class PlainSmallWithoutIndent {
  }
}
