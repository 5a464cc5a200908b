// Stand-in for the host platform's com.intellij.util.FilteringProcessor.
package com.intellij.util;

public class FilteringProcessor {
}
