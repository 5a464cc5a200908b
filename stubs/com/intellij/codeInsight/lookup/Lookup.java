// Stand-in for the host platform's com.intellij.codeInsight.lookup.Lookup.
package com.intellij.codeInsight.lookup;

public class Lookup {
}
