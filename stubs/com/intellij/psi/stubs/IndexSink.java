// Stand-in for the host platform's com.intellij.psi.stubs.IndexSink.
package com.intellij.psi.stubs;

public class IndexSink {
}
