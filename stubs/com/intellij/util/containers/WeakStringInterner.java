// Stand-in for the host platform's com.intellij.util.containers.WeakStringInterner.
package com.intellij.util.containers;

public class WeakStringInterner {
}
