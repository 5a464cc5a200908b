// Stand-in for the host platform's com.intellij.util.containers.ContainerUtil.
package com.intellij.util.containers;

public class ContainerUtil {
}
