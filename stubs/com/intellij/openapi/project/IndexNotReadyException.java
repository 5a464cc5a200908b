// Stand-in for the host platform's com.intellij.openapi.project.IndexNotReadyException.
package com.intellij.openapi.project;

public class IndexNotReadyException {
}
