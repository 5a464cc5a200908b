// Stand-in for the host platform's com.intellij.util.indexing.DefaultFileTypeSpecificInputFilter.
package com.intellij.util.indexing;

public class DefaultFileTypeSpecificInputFilter {
}
