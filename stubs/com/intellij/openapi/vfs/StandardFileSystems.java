// Stand-in for the host platform's com.intellij.openapi.vfs.StandardFileSystems.
package com.intellij.openapi.vfs;

public class StandardFileSystems {
}
