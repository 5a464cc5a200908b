// Stand-in for the host platform's com.intellij.formatting.WrapType.
package com.intellij.formatting;

/** When a wrap breaks the line. */
public enum WrapType {
  ALWAYS, NORMAL, NONE, CHOP_DOWN_IF_LONG
}
