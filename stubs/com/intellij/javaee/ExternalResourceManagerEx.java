// Stand-in for the host platform's com.intellij.javaee.ExternalResourceManagerEx.
package com.intellij.javaee;

public class ExternalResourceManagerEx {
}
