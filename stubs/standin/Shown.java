// Stand-in host: how the stand-in host prints what the host would show on the screen: a place in a file, a text in HTML.
package standin;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

/** Places as FILE:LINE:COL (the path relative to the project's folder when inside it, line and column from 1); HTML as its text. */
public final class Shown {
  private Shown() {
  }

  public static String place(Project project, VirtualFile file, int offset) {
    String base = project.getBasePath();
    String path = base != null && file.getPath().startsWith(base + "/") ? file.getPath().substring(base.length() + 1) : file.getPath();
    Document document = FileDocumentManager.getInstance().getDocument(file);
    if (document == null) return path;
    int line = document.getLineNumber(offset);
    return path + ":" + (line + 1) + ":" + (offset - document.getLineStartOffset(line) + 1);
  }

  /** The place of an offset in the element's file (the file it was copied from, for a copy). */
  public static String place(PsiElement element, int offset) {
    PsiFile file = element.getContainingFile();
    VirtualFile virtualFile = file == null ? null : file.getOriginalFile().getVirtualFile();
    return virtualFile == null ? "(no file):" + offset : place(element.getProject(), virtualFile, offset);
  }

  /** The text that an HTML text shows: a line break for each break, paragraph, rule or list item, no markup, no entities. */
  public static String text(String html) {
    if (html == null) return null;
    String text = html.replaceAll("(?i)<(br|p|hr|li|tr|div)\\b[^>]*>", "\n").replaceAll("<[^>]*>", "");
    return StringUtil.unescapeXmlEntities(text.replace("&nbsp;", " ")).replaceAll("\n\\s*\n+", "\n").strip();
  }
}
