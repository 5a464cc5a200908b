/*
 * Resolves the path string of a require-style call to files, and rewrites that string when the
 * target is renamed or moved. getBaseDirectories chooses the directories to search from the
 * constructor's settings. findFiles tries the path, then the path plus ".rb", in each directory,
 * and the resolve and variant methods build on both. The reference's element is the call, so
 * ranges and rewrites are shifted onto the string literal inside it.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.references;

import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.ElementManipulators;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;
import com.intellij.util.IncorrectOperationException;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RFile;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

/**
 * The file that a require, load or require_relative argument names. The path is looked up under
 * the given prefix, under the directory of the requiring file (relative requires), or under the
 * file's load path, with or without the ".rb" extension.
 */
public class RFileReference implements PsiPolyVariantReference {
  private static final String RB_SUFFIX = ".rb";

  @NotNull
  private final RPossibleCall myCall;
  @NotNull
  private final RPsiElement myArgument;
  @NotNull
  private final RPsiElement myStringElement;
  private final boolean myIsRelative;
  /**
   * Only reported through isRequireRelative; the search itself is steered by myIsRelative.
   */
  private final boolean myIsRequireRelative;
  /**
   * When set, this directory is the only base, overriding both the relative flag and the load
   * path.
   */
  @Nullable
  private final String myPathPrefix;

  /**
   * @param argument      the whole argument of the call
   * @param stringElement the string literal holding the path (the argument or a part of it)
   * @param pathPrefix    a directory the path is relative to, when the code computes one
   */
  public RFileReference(@NotNull RPossibleCall call,
                        @NotNull RPsiElement argument,
                        @NotNull RPsiElement stringElement,
                        boolean isRelative,
                        boolean isRequireRelative,
                        @Nullable String pathPrefix) {
    myCall = call;
    myArgument = argument;
    myStringElement = stringElement;
    myIsRelative = isRelative;
    myIsRequireRelative = isRequireRelative;
    myPathPrefix = pathPrefix;
  }

  @Override
  @NotNull
  public PsiElement getElement() {
    return myCall;
  }

  /**
   * The text of the path inside its quotes, relative to the call.
   */
  @Override
  @NotNull
  public TextRange getRangeInElement() {
    // Example: in require 'foo', the literal starts 8 characters into the call, so the value range
    // 1..4 inside the quotes shifts to 9..12.
    TextRange valueRange = ElementManipulators.getValueTextRange(myStringElement);
    int offset = myStringElement.getTextRange().getStartOffset() - myCall.getTextRange().getStartOffset();
    return valueRange.shiftRight(offset);
  }

  @NotNull
  public String getPath() {
    return ElementManipulators.getValueText(myStringElement);
  }

  public boolean isRequireRelative() {
    return myIsRequireRelative;
  }

  @NotNull
  public RPsiElement getArgument() {
    return myArgument;
  }

  @Override
  @NotNull
  public String getCanonicalText() {
    return getPath();
  }

  @Override
  @NotNull
  public ResolveResult[] multiResolve(boolean incompleteCode) {
    PsiManager manager = PsiManager.getInstance(myCall.getProject());
    List<ResolveResult> results = new ArrayList<>();
    for (VirtualFile file : findFiles()) {
      PsiFile psiFile = manager.findFile(file);
      if (psiFile != null) results.add(new PsiElementResolveResult(psiFile));
    }
    return results.toArray(ResolveResult.EMPTY_ARRAY);
  }

  @Override
  @Nullable
  public PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    // Several matches, such as the same path under two load-path entries, give null here; callers
    // that need all of them use multiResolve.
    return results.length == 1 ? results[0].getElement() : null;
  }

  @NotNull
  private List<VirtualFile> findFiles() {
    String path = getPath();
    List<VirtualFile> result = new ArrayList<>();
    if (path.isEmpty()) return result;
    for (VirtualFile base : getBaseDirectories()) {
      // An absolute path ignores the base and is looked up directly. The loop still runs once per
      // base, so with no base directories even an absolute path finds nothing.
      VirtualFile file = FileUtil.isAbsolute(path) ? LocalFileSystem.getInstance().findFileByPath(path) : base.findFileByRelativePath(path);
      // A directory hit does not count: for require 'json', a json directory next to json.rb falls
      // through to json.rb.
      if (file == null || file.isDirectory()) {
        file = FileUtil.isAbsolute(path)
               ? LocalFileSystem.getInstance().findFileByPath(path + RB_SUFFIX)
               : base.findFileByRelativePath(path + RB_SUFFIX);
      }
      if (file != null && !file.isDirectory() && !result.contains(file)) {
        result.add(file);
        // An absolute path gives the same file from every base, so its first hit ends the search.
        // The contains check keeps a file reached from two bases from being listed twice.
        if (FileUtil.isAbsolute(path)) break;
      }
    }
    return result;
  }

  @NotNull
  private Set<VirtualFile> getBaseDirectories() {
    Set<VirtualFile> dirs = new LinkedHashSet<>();
    // The prefix replaces every other source; if it names no existing directory, the set stays
    // empty and nothing resolves.
    if (myPathPrefix != null) {
      VirtualFile prefixDir = LocalFileSystem.getInstance().findFileByPath(myPathPrefix);
      if (prefixDir != null) dirs.add(prefixDir);
      return dirs;
    }
    PsiFile file = myCall.getContainingFile();
    VirtualFile virtualFile = file != null ? file.getOriginalFile().getVirtualFile() : null;
    if (myIsRelative) {
      if (virtualFile != null && virtualFile.getParent() != null) dirs.add(virtualFile.getParent());
      return dirs;
    }
    if (file instanceof RFile) {
      dirs.addAll(((RFile)file).getLoadPath());
    }
    // The requiring file's own directory comes after the load path; the LinkedHashSet keeps this
    // order and skips it if the load path already lists it.
    if (virtualFile != null && virtualFile.getParent() != null) dirs.add(virtualFile.getParent());
    return dirs;
  }

  /**
   * The Ruby files and directories next to what is typed so far, as require paths.
   */
  @Override
  @NotNull
  public Object[] getVariants() {
    String path = getPath();
    // Only the part before the last slash selects the directory. For "lib/my/ut", the children of
    // lib/my are listed, and the typed "ut" is not used for filtering here.
    int slash = path.lastIndexOf('/');
    String dirPart = slash >= 0 ? path.substring(0, slash) : "";
    Set<String> variants = new LinkedHashSet<>();
    for (VirtualFile base : getBaseDirectories()) {
      VirtualFile dir = dirPart.isEmpty() ? base : base.findFileByRelativePath(dirPart);
      if (dir == null || !dir.isDirectory()) continue;
      for (VirtualFile child : dir.getChildren()) {
        String name = child.getName();
        if (child.isDirectory()) {
          variants.add(name);
        }
        else if (name.endsWith(RB_SUFFIX)) {
          // Ruby files are offered without .rb, the way requires write them; other files are
          // skipped, and a name found under several bases appears once.
          variants.add(name.substring(0, name.length() - RB_SUFFIX.length()));
        }
      }
    }
    return variants.toArray();
  }

  /**
   * Writes the new path into the string; a ".rb" the new name ends with is dropped, as requires
   * leave it out.
   */
  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    String path = getPath();
    int slash = path.lastIndexOf('/');
    // Example: renaming to util.rb while the path is "lib/helper" gives "util", so the string
    // becomes "lib/util". If the path itself ends in .rb, the extension is kept.
    String newName = newElementName.endsWith(RB_SUFFIX) && !path.endsWith(RB_SUFFIX)
                     ? newElementName.substring(0, newElementName.length() - RB_SUFFIX.length())
                     : newElementName;
    // A new name that holds a slash replaces the whole path; otherwise only the last segment
    // changes.
    String newPath = newName.contains("/") || slash < 0 ? newName : path.substring(0, slash + 1) + newName;
    ElementManipulators.handleContentChange(myStringElement, newPath);
    return myCall;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) throws IncorrectOperationException {
    if (element instanceof PsiFile && ((PsiFile)element).getVirtualFile() != null) {
      VirtualFile target = ((PsiFile)element).getVirtualFile();
      String path = getPath();
      // An absolute path becomes the target's absolute path. Otherwise the first base that yields
      // a relative path decides, and later bases are ignored once newPath is set.
      String newPath = FileUtil.isAbsolute(path) ? target.getPath() : null;
      for (VirtualFile base : getBaseDirectories()) {
        if (newPath == null) {
          newPath = myIsRelative
                    ? FileUtil.getRelativePath(base.getPath(), target.getPath(), '/')
                    : VfsUtilCore.getRelativePath(target, base, '/');
        }
      }
      // When no base yields a path, only the last segment is replaced with the target's file name.
      if (newPath == null) return handleElementRename(target.getName());
      if (newPath.endsWith(RB_SUFFIX) && !path.endsWith(RB_SUFFIX)) {
        newPath = newPath.substring(0, newPath.length() - RB_SUFFIX.length());
      }
      ElementManipulators.handleContentChange(myStringElement, newPath);
      return myCall;
    }
    throw new IncorrectOperationException("Cannot bind to " + element);
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    if (!(element instanceof PsiFile)) return false;
    PsiManager manager = element.getManager();
    for (ResolveResult result : multiResolve(false)) {
      if (manager.areElementsEquivalent(result.getElement(), element)) return true;
    }
    return false;
  }

  @Override
  public boolean isSoft() {
    return true;
  }
}
