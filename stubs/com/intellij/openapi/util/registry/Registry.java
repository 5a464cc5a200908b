// Stand-in for the host platform's com.intellij.openapi.util.registry.Registry.
package com.intellij.openapi.util.registry;

public class Registry {
}
