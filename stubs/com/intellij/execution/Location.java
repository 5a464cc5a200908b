// Stand-in for the host platform's com.intellij.execution.Location.
package com.intellij.execution;

public class Location {
}
