// Stand-in for the host platform's com.intellij.openapi.components.ServiceManager.
package com.intellij.openapi.components;

public class ServiceManager {
}
