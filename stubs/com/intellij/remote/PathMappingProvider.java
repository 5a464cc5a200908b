// Stand-in for the host platform's com.intellij.remote.PathMappingProvider.
package com.intellij.remote;

public class PathMappingProvider {
}
