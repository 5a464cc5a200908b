/*
 * Turns Java stack-trace fragments such as "org/foo/Bar.java:42:in" in console output into links
 * that open that source file at that line. Each line is shortened, matched by one regex, and its
 * path resolved in one of two ways: under the working directory for paths starting with "./", or
 * otherwise as a class name found through JavaPsiFacade across all scopes. The link spans the path
 * and line number. Files outside project content get the inactive text color.
 */
package org.jetbrains.plugins.ruby.ruby.run;

import com.intellij.execution.filters.Filter;
import com.intellij.execution.filters.OpenFileHyperlinkInfo;
import com.intellij.openapi.editor.colors.CodeInsightColors;
import com.intellij.openapi.editor.colors.EditorColorsManager;
import com.intellij.openapi.editor.markup.TextAttributes;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.JavaPsiFacade;
import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiFile;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.ui.UIUtil;

import java.awt.Color;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.run.filters.FileLinksFilterUtil;

public class JRubyStacktraceFilter implements Filter {
  /**
   * Group 1 is a path ending in .java that starts after the line start, whitespace or '['; group 2
   * is the line number before ":in".
   */
  private static final Pattern LINE_PATTERN = Pattern.compile("((?<=^|[\\s\\[])(?:\\.{1,2}|[A-Za-z]:|[/\\p{Alnum}_~])[^:\\s]+\\.java):(\\d+):in");
  private static final TextAttributes HYPERLINK_ATTRIBUTES = EditorColorsManager.getInstance().getGlobalScheme().getAttributes(CodeInsightColors.HYPERLINK_ATTRIBUTES);

  @NotNull
  private final Project myProject;
  @Nullable
  private final String myWorkingDirectory;

  public JRubyStacktraceFilter(@NotNull Project project) {
    this(project, null);
  }

  public JRubyStacktraceFilter(@NotNull Project project, @Nullable String workingDirectory) {
    myProject = project;
    myWorkingDirectory = workingDirectory;
  }

  public Result applyFilter(@NotNull String line, final int textEndOffset) {
    final String cuttedLine = FileLinksFilterUtil.cutLineIfLong(line);

    final Matcher matcher = getMatcher(cuttedLine);
    if (matcher == null) return null;
    int lineNum;
    try {
      // The digits can still exceed the int range, and an overflow falls back to no link.
      lineNum = Integer.parseInt(matcher.group(2));
    }
    catch (NumberFormatException e) {
      return null;
    }
    VirtualFile virtualFile;
    final String classFqnOrRelativePath = matcher.group(1);
    if (classFqnOrRelativePath.startsWith("./")) {
      if (myWorkingDirectory == null) {
        return null;
      }
      // Drops only the leading dot, so "./src/Foo.java" with working directory "/work" becomes
      // "/work/src/Foo.java".
      virtualFile = LocalFileSystem.getInstance().findFileByPath(myWorkingDirectory + classFqnOrRelativePath.substring(1));
    } else {
      // "org/foo/Bar.java" becomes "org.foo.Bar"; a class that cannot be found gives no link.
      final String classFqn = classFqnOrRelativePath.replaceFirst(".java$", "").replace('/', '.');
      final JavaPsiFacade psiFacade = JavaPsiFacade.getInstance(myProject);
      final PsiClass aClass = psiFacade.findClass(classFqn, GlobalSearchScope.allScope(myProject));
      if (aClass == null) return null;
      final PsiFile file = (PsiFile)aClass.getContainingFile().getNavigationElement();
      if (file == null) return null;
      virtualFile = file.getVirtualFile();
    }
    if (virtualFile == null) return null;

    // The matcher ran on the shortened line, yet its offsets are added to the start of the full
    // line, which is computed from the end offset the console passes in.
    final int textStartOffset = textEndOffset - line.length();
    final int highlightStartOffset = textStartOffset + matcher.start(1);
    final int highlightEndOffset = textStartOffset + matcher.end(2);

    // Stack traces count lines from 1 and the editor from 0, so 42 opens line index 41.
    final OpenFileHyperlinkInfo linkInfo = new OpenFileHyperlinkInfo(myProject, virtualFile, lineNum - 1);

    // Cloned because the static attributes are shared by every result; changing them in place
    // would recolor all links.
    final TextAttributes attributes = HYPERLINK_ATTRIBUTES.clone();
    if (!ProjectRootManager.getInstance(myProject).getFileIndex().isInContent(virtualFile)) {
      final Color color = UIUtil.getInactiveTextColor();
      attributes.setForegroundColor(color);
      attributes.setEffectColor(color);
    }
    return new Result(highlightStartOffset, highlightEndOffset, linkInfo, attributes);
  }

  @Nullable
  public static Matcher getMatcher(@NotNull String line) {
    final Matcher matcher = LINE_PATTERN.matcher(line);
    return matcher.find() ? matcher : null;
  }
}
