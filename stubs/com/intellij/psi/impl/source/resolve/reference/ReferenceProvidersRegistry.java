// Stand-in for the host platform's com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry.
package com.intellij.psi.impl.source.resolve.reference;

public class ReferenceProvidersRegistry {
}
