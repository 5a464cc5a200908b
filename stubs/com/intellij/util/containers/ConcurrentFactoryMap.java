// Stand-in for the host platform's com.intellij.util.containers.ConcurrentFactoryMap.
package com.intellij.util.containers;

public class ConcurrentFactoryMap {
}
