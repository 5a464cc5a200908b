// Stand-in for the host platform's com.intellij.util.containers.Stack.
package com.intellij.util.containers;

public class Stack<T> {
}
