/*
 * Represents one profiled call-stack frame, built from a method name, a slash-separated relative
 * path, an optional absolute path and a line number. The constructor precomputes the display name,
 * the reversed path parts, a block flag and the local VirtualFile. calcNavigatables later uses
 * these inside a read action to map the line to a Ruby PSI element, preferring the enclosing code
 * block for block frames. Equality and hashing use the method name, full name, absolute path and
 * line, and ignore project and file.
 */
package com.intellij.profiler.ruby;

import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Computable;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.profiler.api.BaseCallStackElement;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.iterators.RCodeBlock;

public class RbSpyCallStackElement extends BaseCallStackElement {
  @NotNull
  private final String myMethodName;
  @NotNull
  private final String myFullName;
  @Nullable
  private final String myAbsolutePath;
  @NotNull
  private final Integer myLineNo;
  @Nullable
  private final Project myProject;
  private final boolean myIsBlock;
  @Nullable
  private final VirtualFile myFile;
  @NotNull
  private final List<String> myElementPathParts;

  @NotNull
  private static final String BLOCK_PREFIX = "block in";
  @NotNull
  private static final String DEEP_BLOCK_PREFIX = "block (";

  public RbSpyCallStackElement(@NotNull String methodName,
                               @NotNull String relativePath,
                               @Nullable String absolutePath,
                               @NotNull Integer lineNo,
                               @Nullable Project project) {
    myMethodName = methodName;
    // Parts are stored innermost first, for example "app/models/user.rb" becomes [user.rb, models,
    // app].
    myElementPathParts = ContainerUtil.reverse(Arrays.asList(relativePath.split("/")));
    myAbsolutePath = absolutePath;
    myLineNo = lineNo;
    myFullName = myMethodName + " " + relativePath + ":" + myLineNo;
    // Ruby names block frames like "block in save" or "block (2 levels) in save"; either prefix
    // sets the flag, so navigation looks for the enclosing code block instead of the method.
    myIsBlock = methodName.startsWith(BLOCK_PREFIX) || methodName.startsWith(DEEP_BLOCK_PREFIX);

    myProject = project;
    LocalFileSystem localFileSystem = LocalFileSystem.getInstance();
    // The file is resolved from the absolute path when known, else the relative one; if the lookup
    // finds nothing the frame still shows but cannot navigate.
    myFile = localFileSystem.findFileByPath(absolutePath != null ? absolutePath : relativePath);
  }

  @NotNull
  @Override
  public String fullName() {
    return myFullName;
  }

  @Override
  public boolean isNavigatable() {
    // Reports true even when myFile did not resolve; in that case calcNavigatables returns an
    // empty array.
    return true;
  }

  @NotNull
  @Override
  public NavigatablePsiElement[] calcNavigatables(@NotNull Project project) {
    // Reads documents and PSI under a read action; a null lookup becomes the shared empty array,
    // never null.
    return ApplicationManager.getApplication().runReadAction((Computable<NavigatablePsiElement[]>)() -> {
      NavigatablePsiElement element = getNavigatableElements(project);
      if (element == null)
        return NavigatablePsiElement.EMPTY_NAVIGATABLE_ELEMENT_ARRAY;
      else
        return new NavigatablePsiElement[]{element};
    });
  }

  @Nullable
  private NavigatablePsiElement getNavigatableElements(@NotNull Project project) {
    // Each lookup that finds nothing (file, document, PSI file) ends the search with null.
    if (myFile == null)
      return null;
    Document document = FileDocumentManager.getInstance().getDocument(myFile);
    if (document == null)
      return null;
    PsiFile psi = PsiDocumentManager.getInstance(project).getPsiFile(document);
    if (psi == null)
      return null;
    // line numbers are 1-based
    if (myLineNo >= 1 && myLineNo <= document.getLineCount()) {
      PsiElement at = PsiUtilCore.getElementAtOffset(psi, document.getLineStartOffset(myLineNo - 1));
      if (myIsBlock) {
        // The search is non-strict, so the element at the offset itself counts when it is an
        // RCodeBlock.
        RPsiElement block = PsiTreeUtil.getNonStrictParentOfType(at, RCodeBlock.class);
        if (block != null) {
          return block;
        }
      }
      // Used for non-block frames, and for block frames with no enclosing RCodeBlock: the nearest
      // RPsiElement strictly above the element.
      return PsiTreeUtil.getParentOfType(at, RPsiElement.class);
    }
    // Out-of-range lines, such as 0 or one past the document's line count, give no target.
    return null;
  }

  @Nullable
  public Project getProject() {
    return myProject;
  }

  @Nullable
  public VirtualFile getFile() {
    return myFile;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    RbSpyCallStackElement that = (RbSpyCallStackElement)o;
    // Project and resolved file are left out, so frames from different projects with the same data
    // compare equal.
    return myMethodName.equals(that.myMethodName) &&
           myFullName.equals(that.myFullName) &&
           Objects.equals(myAbsolutePath, that.myAbsolutePath) &&
           myLineNo.equals(that.myLineNo);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myMethodName, myFullName, myAbsolutePath, myLineNo);
  }

  @Override
  @NotNull
  public String getMethodName() {
    return myMethodName;
  }

  @NotNull
  @Override
  public List<String> getElementPathParts() {
    return myElementPathParts;
  }

  @Override
  public int getLineNo() {
    // Unboxes the Integer field, which is declared non-null.
    return myLineNo;
  }
}
