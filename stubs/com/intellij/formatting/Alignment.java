// Stand-in for the host platform's com.intellij.formatting.Alignment.
package com.intellij.formatting;

public class Alignment {
}
