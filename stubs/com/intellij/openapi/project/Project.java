// Stand-in for the host platform's com.intellij.openapi.project.Project.
package com.intellij.openapi.project;

public class Project {
}
