// Stand-in for the host platform's com.intellij.execution.filters.UrlFilter.
package com.intellij.execution.filters;

public class UrlFilter {
}
