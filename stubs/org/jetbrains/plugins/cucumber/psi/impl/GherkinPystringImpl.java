// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.impl.GherkinPystringImpl.
package org.jetbrains.plugins.cucumber.psi.impl;

import org.jetbrains.plugins.cucumber.psi.GherkinPystring;

public class GherkinPystringImpl extends GherkinPsiElementBase implements GherkinPystring {
  GherkinPystringImpl(GherkinFileImpl file, int start, int end) {
    super(file, start, end);
  }

  @Override
  public String getContent() {
    String text = getText();
    int indent = myStart - (myFile.getText().lastIndexOf('\n', myStart - 1) + 1);
    String[] lines = text.split("\n", -1);
    StringBuilder content = new StringBuilder();
    for (int i = 1; i < lines.length - 1; i++) {
      String line = lines[i];
      int cut = 0;
      while (cut < indent && cut < line.length() && line.charAt(cut) == ' ') cut++;
      if (i > 1) content.append('\n');
      content.append(line.substring(cut));
    }
    return content.toString();
  }
}
