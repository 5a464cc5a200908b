// Stand-in for the Diagrams/graph plug-in: com.intellij.openapi.graph.option.OptionHandler.
package com.intellij.openapi.graph.option;

public class OptionHandler {
}
