// Stand-in for the host platform's com.intellij.psi.JavaPsiFacade.
package com.intellij.psi;

public class JavaPsiFacade {
}
