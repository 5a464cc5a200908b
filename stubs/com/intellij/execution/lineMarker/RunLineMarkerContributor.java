// Stand-in for the host platform's com.intellij.execution.lineMarker.RunLineMarkerContributor.
package com.intellij.execution.lineMarker;

public class RunLineMarkerContributor {
}
