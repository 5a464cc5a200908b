// Stand-in for the host platform's com.intellij.openapi.roots.ModifiableModelsProvider.
package com.intellij.openapi.roots;

public class ModifiableModelsProvider {
}
