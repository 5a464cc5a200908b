// Stand-in for the Diagrams/graph plug-in: com.intellij.openapi.graph.builder.actions.AbstractGraphAction.
package com.intellij.openapi.graph.builder.actions;

public class AbstractGraphAction<T> {
}
