// Stand-in for the host platform's com.intellij.facet.Facet.
package com.intellij.facet;

public class Facet<T> {
}
