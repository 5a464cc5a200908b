// Stand-in for the host platform's com.intellij.openapi.roots.ContentIterator.
package com.intellij.openapi.roots;

public class ContentIterator {
}
