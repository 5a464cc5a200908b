// Stand-in for the host platform's com.intellij.psi.search.RequestResultProcessor.
package com.intellij.psi.search;

public class RequestResultProcessor {
}
