// Stand-in for the host platform's com.intellij.openapi.project.DumbService.
package com.intellij.openapi.project;

public class DumbService {
}
