// Stand-in for the host platform's com.intellij.openapi.roots.OrderRootType.
package com.intellij.openapi.roots;

public class OrderRootType {
}
