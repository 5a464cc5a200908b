// Stand-in for the host platform's com.intellij.openapi.fileTypes.SyntaxHighlighterFactory.
package com.intellij.openapi.fileTypes;

import com.intellij.lang.Language;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import standin.Host;
import standin.PluginXml;

/** Makes the syntax highlighter of a language: the factory registered under com.intellij.lang.syntaxHighlighterFactory. */
public abstract class SyntaxHighlighterFactory {
  /** The highlighter for a file; a factory that does not say gives none. */
  public SyntaxHighlighter getSyntaxHighlighter(Project project, VirtualFile virtualFile) {
    // This method is abstract in the platform, while this stub gives null when a factory does not
    // override it.
    return null;
  }

  public static SyntaxHighlighter getSyntaxHighlighter(Language language, Project project, VirtualFile file) {
    for (Language l = language; l != null; l = l.getBaseLanguage()) {
      for (String point : new String[]{"com.intellij.lang.syntaxHighlighterFactory", "com.intellij.lang.syntaxHighlighter"}) {
        for (PluginXml.Entry entry : Host.get().entries(point)) {
          if (!l.getID().equals(entry.get("language")) && !l.getID().equals(entry.get("key"))) continue;
          Object instance = Host.get().instance(entry);
          if (instance instanceof SyntaxHighlighterFactory) return ((SyntaxHighlighterFactory)instance).getSyntaxHighlighter(project, file);
          if (instance instanceof SyntaxHighlighter) return (SyntaxHighlighter)instance;
        }
      }
    }
    return null;
  }

  public static SyntaxHighlighter getSyntaxHighlighter(FileType fileType, Project project, VirtualFile file) {
    for (PluginXml.Entry entry : Host.get().entries("com.intellij.syntaxHighlighter")) {
      if (fileType.getName().equals(entry.get("key"))) return (SyntaxHighlighter)Host.get().instance(entry);
    }
    return fileType instanceof LanguageFileType ? getSyntaxHighlighter(((LanguageFileType)fileType).getLanguage(), project, file) : null;
  }
}
