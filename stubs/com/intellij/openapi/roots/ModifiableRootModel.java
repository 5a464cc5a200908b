// Stand-in for the host platform's com.intellij.openapi.roots.ModifiableRootModel.
package com.intellij.openapi.roots;

public class ModifiableRootModel {
}
