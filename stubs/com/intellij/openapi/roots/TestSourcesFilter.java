// Stand-in for the host platform's com.intellij.openapi.roots.TestSourcesFilter.
package com.intellij.openapi.roots;

public class TestSourcesFilter {
}
