// Stand-in for the host platform's com.intellij.openapi.roots.OrderEntry.
package com.intellij.openapi.roots;

public class OrderEntry {
}
