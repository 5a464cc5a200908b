// Stand-in for the host platform's com.intellij.projectImport.ProjectAttachProcessor.
package com.intellij.projectImport;

public class ProjectAttachProcessor {
}
