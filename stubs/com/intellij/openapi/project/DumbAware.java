// Stand-in for the host platform's com.intellij.openapi.project.DumbAware.
package com.intellij.openapi.project;

/** Marks a part that works while the indexes are being built. */
public interface DumbAware {
}
