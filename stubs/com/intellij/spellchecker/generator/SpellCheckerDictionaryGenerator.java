// Stand-in for the spell checker's com.intellij.spellchecker.generator.SpellCheckerDictionaryGenerator.
package com.intellij.spellchecker.generator;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/** Writes spelling dictionaries (one word a line) of the names declared in folders of source files. */
public abstract class SpellCheckerDictionaryGenerator {
  protected final Project myProject;
  private final String myOutputFolder;
  private final String myDefaultDictName;
  private final Map<String, List<VirtualFile>> myFolders = new LinkedHashMap<>();

  public SpellCheckerDictionaryGenerator(Project project, String outputFolder, String defaultDictName) {
    myProject = project;
    myOutputFolder = outputFolder;
    myDefaultDictName = defaultDictName;
  }

  public void addFolder(String dictName, VirtualFile folder) {
    if (folder != null) myFolders.computeIfAbsent(dictName == null ? myDefaultDictName : dictName, k -> new ArrayList<>()).add(folder);
  }

  /** One dictionary a name: the words of the names in its folders' files, sorted. */
  public void generate() {
    for (Map.Entry<String, List<VirtualFile>> entry : myFolders.entrySet()) {
      HashSet<String> seenNames = new HashSet<>();
      for (VirtualFile folder : entry.getValue()) collect(folder, seenNames);
      Path out = Paths.get(myOutputFolder, entry.getKey() + ".dic");
      try {
        Files.createDirectories(out.getParent());
        Files.write(out, new TreeSet<>(seenNames), StandardCharsets.UTF_8);
      }
      catch (IOException e) {
        throw new UncheckedIOException(e);
      }
    }
  }

  private void collect(VirtualFile file, HashSet<String> seenNames) {
    if (file.isDirectory()) {
      for (VirtualFile child : file.getChildren()) collect(child, seenNames);
      return;
    }
    PsiFile psiFile = PsiManager.getInstance(myProject).findFile(file);
    if (psiFile != null) processFile(psiFile, seenNames);
  }

  protected abstract void processFile(PsiFile file, HashSet<String> seenNames);

  /** Adds the lower-case words of the element's name (or text) to the seen names. */
  protected void process(PsiElement element, HashSet<String> seenNames) {
    if (element == null) return;
    String name = element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
    String text = name != null ? name : element.getText();
    StringBuilder word = new StringBuilder();
    for (int i = 0; i <= text.length(); i++) {
      char c = i < text.length() ? text.charAt(i) : '_';
      boolean hump = Character.isUpperCase(c) && word.length() > 0 && Character.isLowerCase(text.charAt(i - 1));
      if (!Character.isLetter(c) || hump) {
        if (word.length() >= 3) seenNames.add(word.toString().toLowerCase());
        word.setLength(0);
      }
      if (Character.isLetter(c)) word.append(c);
    }
  }
}
