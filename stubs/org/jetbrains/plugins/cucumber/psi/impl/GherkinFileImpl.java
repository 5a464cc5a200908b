// Stand-in for the Gherkin plug-in: org.jetbrains.plugins.cucumber.psi.impl.GherkinFileImpl.
package org.jetbrains.plugins.cucumber.psi.impl;

import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiManager;
import com.intellij.util.IncorrectOperationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.plugins.cucumber.psi.GherkinElementType;
import org.jetbrains.plugins.cucumber.psi.GherkinFeature;
import org.jetbrains.plugins.cucumber.psi.GherkinFileType;
import org.jetbrains.plugins.cucumber.psi.GherkinFile;
import org.jetbrains.plugins.cucumber.psi.GherkinTokenTypes;
import org.jetbrains.plugins.cucumber.psi.i18n.JsonGherkinKeywordProvider;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A .feature file read line by line: features, rules, backgrounds, scenarios, outlines with their
 * examples, steps, doc strings and tables, each over its range of the text. Comments, tags and
 * description lines belong to the section above them.
 */
public class GherkinFileImpl extends GherkinPsiElementBase implements GherkinFile {
  private static final Pattern LANGUAGE = Pattern.compile("^\\s*#\\s*language\\s*:\\s*(\\S+)");

  private static final FileType FILE_TYPE = GherkinFileType.INSTANCE;

  private final Project myProject;
  private final VirtualFile myVirtualFile;
  private final FileViewProvider myViewProvider;
  private final String myName;
  private final String myText;
  private String myLanguage = "en";
  private long myModificationStamp;

  /** The file of a view provider, read from the provider's text. */
  public GherkinFileImpl(FileViewProvider viewProvider) {
    this(viewProvider, viewProvider.getManager().getProject(), viewProvider.getVirtualFile(),
         viewProvider.getVirtualFile().getName(), viewProvider.getContents());
  }

  /** A file outside any view provider, such as one made from text. */
  public GherkinFileImpl(Project project, VirtualFile virtualFile, String name, CharSequence text) {
    this(null, project, virtualFile, name, text);
  }

  private GherkinFileImpl(FileViewProvider viewProvider, Project project, VirtualFile virtualFile, String name, CharSequence text) {
    super(null, 0, text.length());
    myViewProvider = viewProvider;
    myProject = project;
    myVirtualFile = virtualFile;
    myName = name;
    myText = text.toString();
    parse();
  }

  @Override
  public GherkinFeature[] getFeatures() {
    return childrenOf(GherkinFeature.class).toArray(new GherkinFeature[0]);
  }

  @Override
  public String getLocaleLanguage() {
    return myLanguage;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @Override
  public String getText() {
    return myText;
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  @Override
  public PsiDirectory getParent() {
    return getContainingDirectory();
  }

  @Override
  public PsiDirectory getContainingDirectory() {
    VirtualFile parent = myVirtualFile == null ? null : myVirtualFile.getParent();
    return parent == null || myProject == null ? null : PsiManager.getInstance(myProject).findDirectory(parent);
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  /**
   * Renaming always throws here, unlike a platform file, which renames the file on disk.
   */
  @Override
  public PsiElement setName(String name) throws IncorrectOperationException {
    throw new IncorrectOperationException("The stand-in cannot rename " + myName);
  }

  @Override
  public long getModificationStamp() {
    return myModificationStamp;
  }

  /**
   * A file here is always its own original, even when it was made from text, unlike a platform
   * copy, which points back to the file it was copied from.
   */
  @Override
  public PsiFile getOriginalFile() {
    return this;
  }

  @Override
  public FileType getFileType() {
    return FILE_TYPE;
  }

  @Override
  public PsiFile[] getPsiRoots() {
    return new PsiFile[]{this};
  }

  @Override
  public FileViewProvider getViewProvider() {
    return myViewProvider;
  }

  @Override
  public void subtreeChanged() {
    myModificationStamp++;
  }

  private void parse() {
    JsonGherkinKeywordProvider keywords = (JsonGherkinKeywordProvider)JsonGherkinKeywordProvider.getKeywordProvider();
    GherkinPsiElementBase feature = null;
    GherkinPsiElementBase rule = null;
    GherkinPsiElementBase holder = null;
    GherkinPsiElementBase step = null;
    GherkinPsiElementBase examples = null;
    GherkinPsiElementBase table = null;
    GherkinPsiElementBase last = this;
    GherkinPystringImpl docString = null;
    String docDelimiter = null;
    int lineStart = 0;
    while (lineStart < myText.length()) {
      int newline = myText.indexOf('\n', lineStart);
      int lineEnd = newline < 0 ? myText.length() : newline;
      int next = newline < 0 ? myText.length() : newline + 1;
      String line = myText.substring(lineStart, lineEnd);
      String trimmed = line.trim();
      int start = lineStart + (line.length() - line.stripLeading().length());
      int end = lineStart + line.stripTrailing().length();
      lineStart = next;

      if (docString != null) {
        docString.stretch(end);
        if (trimmed.startsWith(docDelimiter)) docString = null;
        continue;
      }
      // Tag lines are skipped, so no element stands for a tag, unlike the plug-in's tree, which
      // holds an element for each tag.
      if (trimmed.isEmpty() || trimmed.startsWith("@")) continue;
      if (trimmed.startsWith("#")) {
        Matcher language = LANGUAGE.matcher(line);
        if (feature == null && language.find()) myLanguage = language.group(1);
        continue;
      }
      if (trimmed.startsWith("|")) {
        GherkinPsiElementBase owner = examples != null ? examples : step;
        if (owner == null) continue;
        if (table == null) {
          table = new GherkinTableImpl(this, start, end);
          owner.add(table);
        }
        table.add(row(start, end));
        continue;
      }
      table = null;
      if (trimmed.startsWith("\"\"\"") || trimmed.startsWith("```")) {
        if (step == null) continue;
        docDelimiter = trimmed.substring(0, 3);
        docString = new GherkinPystringImpl(this, start, end);
        step.add(docString);
        continue;
      }

      String keyword = null;
      GherkinElementType type = null;
      // Keywords match only in English whatever language the file's header names, so every keyword
      // line of a file in another language becomes description text here, unlike the plug-in,
      // which reads that language's keywords.
      for (String candidate : keywords.getKeywords()) {
        GherkinElementType candidateType = keywords.getTokenType(myLanguage, candidate);
        boolean isStep = candidateType == GherkinTokenTypes.STEP_KEYWORD;
        if (isStep ? trimmed.startsWith(candidate + " ") : trimmed.startsWith(candidate + ":")) {
          keyword = candidate;
          type = candidateType;
          break;
        }
      }
      if (keyword == null) {
        // A description line (or text the stand-in does not read) belongs to the element above it.
        last.stretch(end);
        continue;
      }
      GherkinKeywordImpl keywordLeaf = new GherkinKeywordImpl(this, start, start + keyword.length(), type);
      String rest = trimmed.substring(keyword.length() + 1).trim();
      GherkinPsiElementBase element;
      if (type == GherkinTokenTypes.FEATURE_KEYWORD) {
        element = feature = new GherkinFeatureImpl(this, start, end, rest);
        add(feature);
        rule = holder = step = examples = null;
      }
      else if (type == GherkinTokenTypes.RULE_KEYWORD) {
        if (feature == null) continue;
        element = rule = new GherkinRuleImpl(this, start, end, rest);
        feature.add(rule);
        holder = step = examples = null;
      }
      else if (type == GherkinTokenTypes.STEP_KEYWORD) {
        if (holder == null) continue;
        element = step = new GherkinStepImpl(this, start, end, rest);
        holder.add(step);
      }
      else if (type == GherkinTokenTypes.EXAMPLES_KEYWORD) {
        if (!(holder instanceof GherkinScenarioOutlineImpl)) continue;
        element = examples = new GherkinExamplesBlockImpl(this, start, end);
        holder.add(examples);
        step = null;
      }
      else {
        GherkinPsiElementBase container = rule != null ? rule : feature;
        if (container == null) continue;
        holder = type == GherkinTokenTypes.SCENARIO_OUTLINE_KEYWORD
                 ? new GherkinScenarioOutlineImpl(this, start, end, rest)
                 : new GherkinScenarioImpl(this, start, end, rest, type == GherkinTokenTypes.BACKGROUND_KEYWORD);
        element = holder;
        container.add(holder);
        step = examples = null;
      }
      element.add(keywordLeaf);
      last = element;
    }
  }

  /** A table row with a cell for each stretch between unescaped pipes, blanks trimmed. */
  private GherkinTableRowImpl row(int start, int end) {
    GherkinTableRowImpl row = new GherkinTableRowImpl(this, start, end);
    int cellStart = start + 1;
    for (int i = start + 1; i < end; i++) {
      char c = myText.charAt(i);
      if (c == '\\') {
        i++;
      }
      else if (c == '|') {
        int s = cellStart;
        int e = i;
        while (s < e && Character.isWhitespace(myText.charAt(s))) s++;
        while (e > s && Character.isWhitespace(myText.charAt(e - 1))) e--;
        row.add(new GherkinTableCellImpl(this, s, e));
        cellStart = i + 1;
      }
    }
    return row;
  }
}
