// Stand-in for the host platform's com.intellij.ProjectTopics.
package com.intellij;

public class ProjectTopics {
}
