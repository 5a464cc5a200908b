// Stand-in for the host platform's com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSet.
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

public class FileReferenceSet {
}
