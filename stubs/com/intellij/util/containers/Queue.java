// Stand-in for the host platform's com.intellij.util.containers.Queue.
package com.intellij.util.containers;

public class Queue<T> {
}
