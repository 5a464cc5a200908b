// Stand-in for the host platform's com.intellij.find.FindManager.
package com.intellij.find;

import com.intellij.openapi.project.Project;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Finds strings in texts as a find model says. */
public class FindManager {
  private final Project myProject;
  private final FindModel myFindInFileModel = new FindModel();

  public FindManager(Project project) {
    myProject = project;
  }

  public static FindManager getInstance(Project project) {
    return project.getService(FindManager.class);
  }

  public FindModel getFindInFileModel() {
    return myFindInFileModel;
  }

  /** The first match at or after the offset (or before it, searching backward). */
  public FindResult findString(CharSequence text, int offset, FindModel model) {
    String toFind = model.getStringToFind();
    if (toFind == null || toFind.isEmpty()) return FindResult.NOT_FOUND;
    int flags = model.isCaseSensitive() ? 0 : Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE;
    String regex = model.isRegularExpressions() ? toFind : Pattern.quote(toFind);
    if (model.isWholeWordsOnly()) regex = "\\b" + regex + "\\b";
    Matcher matcher = Pattern.compile(regex, flags).matcher(text);
    if (model.isForward()) {
      return matcher.find(Math.max(0, offset)) ? new FindResult(matcher.start(), matcher.end()) : FindResult.NOT_FOUND;
    }
    FindResult last = FindResult.NOT_FOUND;
    while (matcher.find() && matcher.end() <= offset) last = new FindResult(matcher.start(), matcher.end());
    return last;
  }

  public Project getProject() {
    return myProject;
  }
}
