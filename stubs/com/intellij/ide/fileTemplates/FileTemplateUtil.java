// Stand-in for the host platform's com.intellij.ide.fileTemplates.FileTemplateUtil.
package com.intellij.ide.fileTemplates;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeRegistry;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.util.IncorrectOperationException;
import standin.Host;

import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Makes files from templates. */
public final class FileTemplateUtil {
  private static final Pattern VARIABLE = Pattern.compile("\\$\\{([A-Za-z_][A-Za-z_0-9]*)}|\\$([A-Za-z_][A-Za-z_0-9]*)");

  private FileTemplateUtil() {
  }

  /** The template's text with each ${VAR} (or $VAR) of the properties put in; unknown variables stay as they are. */
  public static String mergeTemplate(String templateText, Properties properties) {
    // This does plain substitution only, unlike the platform, which runs the text through
    // Velocity; directives such as #if or #set stay in the text as written.
    Matcher matcher = VARIABLE.matcher(templateText);
    StringBuilder result = new StringBuilder();
    while (matcher.find()) {
      String name = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
      String value = properties.getProperty(name);
      matcher.appendReplacement(result, Matcher.quoteReplacement(value != null ? value : matcher.group()));
    }
    matcher.appendTail(result);
    return result.toString();
  }

  /** Makes the file for the template in the directory, named by the file name (with the template's extension). */
  public static PsiElement createFromTemplate(FileTemplate template, String fileName, Properties properties, PsiDirectory directory)
    throws Exception {
    Properties all = new Properties();
    all.putAll(properties);
    if (fileName != null && all.getProperty(FileTemplate.ATTRIBUTE_NAME) == null) all.setProperty(FileTemplate.ATTRIBUTE_NAME, fileName);
    String name = handlerFor(template).fileNameFor(fileName, template);
    if (directory.findFile(name) != null) throw new IncorrectOperationException("A file named " + name + " already exists");
    String text = mergeTemplate(template.getText(), all);
    FileType fileType = FileTypeRegistry.getInstance().getFileTypeByFileName(name);
    PsiFile file = PsiFileFactory.getInstance(directory.getProject()).createFileFromText(name, fileType, text);
    return directory.add(file);
  }

  private static DefaultCreateFromTemplateHandler handlerFor(FileTemplate template) {
    try {
      for (Object handler : Host.get().extensions("com.intellij.createFromTemplateHandler")) {
        if (handler instanceof DefaultCreateFromTemplateHandler known && known.handlesTemplate(template)) return known;
      }
    }
    catch (IllegalStateException notStarted) {
      // no host: the default handler
    }
    return new DefaultCreateFromTemplateHandler();
  }
}
