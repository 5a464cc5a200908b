// Stand-in for the host platform's com.intellij.openapi.roots.OrderEnumerator.
package com.intellij.openapi.roots;

public class OrderEnumerator {
}
