// Stand-in for the host platform's com.intellij.util.containers.LinkedMultiMap.
package com.intellij.util.containers;

public class LinkedMultiMap {
}
