// Stand-in for the host platform's com.intellij.util.graph.DFSTBuilder.
package com.intellij.util.graph;

public class DFSTBuilder<T> {
}
