// Stand-in for the host platform's com.intellij.openapi.util.Segment.
package com.intellij.openapi.util;

public class Segment {
}
