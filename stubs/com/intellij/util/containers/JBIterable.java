// Stand-in for the host platform's com.intellij.util.containers.JBIterable.
package com.intellij.util.containers;

public class JBIterable {
}
