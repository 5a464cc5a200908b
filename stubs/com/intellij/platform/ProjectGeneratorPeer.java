// Stand-in for the host platform's com.intellij.platform.ProjectGeneratorPeer.
package com.intellij.platform;

public class ProjectGeneratorPeer<T> {
}
