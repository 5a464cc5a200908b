// Stand-in for the host platform's com.intellij.psi.search.searches.ExtensibleQueryFactory.
package com.intellij.psi.search.searches;

public class ExtensibleQueryFactory<T, U> {
}
