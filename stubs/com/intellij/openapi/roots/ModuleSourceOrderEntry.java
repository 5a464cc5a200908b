// Stand-in for the host platform's com.intellij.openapi.roots.ModuleSourceOrderEntry.
package com.intellij.openapi.roots;

/**
 * The platform's interface also declares getRootModel; this one declares nothing of its own.
 */
public interface ModuleSourceOrderEntry extends OrderEntry {
}
