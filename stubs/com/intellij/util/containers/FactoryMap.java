// Stand-in for the host platform's com.intellij.util.containers.FactoryMap.
package com.intellij.util.containers;

public class FactoryMap {
}
