// Stand-in for the host platform's com.intellij.psi.impl.source.DummyHolder.
package com.intellij.psi.impl.source;

public class DummyHolder {
}
