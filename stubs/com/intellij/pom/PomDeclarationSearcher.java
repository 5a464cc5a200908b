// Stand-in for the host platform's com.intellij.pom.PomDeclarationSearcher.
package com.intellij.pom;

public class PomDeclarationSearcher {
}
