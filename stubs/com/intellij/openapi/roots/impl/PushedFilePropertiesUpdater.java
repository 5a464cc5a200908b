// Stand-in for the host platform's com.intellij.openapi.roots.impl.PushedFilePropertiesUpdater.
package com.intellij.openapi.roots.impl;

public class PushedFilePropertiesUpdater {
}
