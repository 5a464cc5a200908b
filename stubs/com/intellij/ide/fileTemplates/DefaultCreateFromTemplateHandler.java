// Stand-in for the host platform's com.intellij.ide.fileTemplates.DefaultCreateFromTemplateHandler.
package com.intellij.ide.fileTemplates;

/** Makes a file from any template: the entered name, with the template's extension added when it lacks it. */
public class DefaultCreateFromTemplateHandler implements CreateFromTemplateHandler {
  @Override
  public boolean handlesTemplate(FileTemplate template) {
    return true;
  }

  protected String checkAppendExtension(String enteredFileName, FileTemplate template) {
    String extension = template.getExtension();
    if (extension == null || extension.isEmpty() || enteredFileName.endsWith("." + extension)) return enteredFileName;
    return enteredFileName + "." + extension;
  }

  /** The name of the file to make for the entered name. */
  public String fileNameFor(String enteredFileName, FileTemplate template) {
    return checkAppendExtension(enteredFileName, template);
  }
}
