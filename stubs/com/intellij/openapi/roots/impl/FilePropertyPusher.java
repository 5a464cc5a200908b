// Stand-in for the host platform's com.intellij.openapi.roots.impl.FilePropertyPusher.
package com.intellij.openapi.roots.impl;

public interface FilePropertyPusher<T> {
}
