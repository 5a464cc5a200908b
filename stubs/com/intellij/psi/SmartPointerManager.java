// Stand-in for the host platform's com.intellij.psi.SmartPointerManager.
package com.intellij.psi;

public class SmartPointerManager {
}
