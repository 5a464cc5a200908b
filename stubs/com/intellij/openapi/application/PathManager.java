// Stand-in for the host platform's com.intellij.openapi.application.PathManager.
package com.intellij.openapi.application;

public class PathManager {
}
