// Stand-in for the host platform's com.intellij.formatting.Wrap.
package com.intellij.formatting;

public class Wrap {
}
