// Stand-in for the host platform's com.intellij.openapi.roots.ContentEntry.
package com.intellij.openapi.roots;

public class ContentEntry {
}
