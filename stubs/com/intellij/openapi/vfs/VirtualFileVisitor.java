// Stand-in for the host platform's com.intellij.openapi.vfs.VirtualFileVisitor.
package com.intellij.openapi.vfs;

/** Visits a folder tree; visitFile says whether to go into a folder. */
public abstract class VirtualFileVisitor<T> {
  public static class Option {
    final boolean mySkipRoot;
    final boolean myNoFollowSymlinks;
    final int myLimit;

    Option(boolean skipRoot, boolean noFollowSymlinks, int limit) {
      mySkipRoot = skipRoot;
      myNoFollowSymlinks = noFollowSymlinks;
      myLimit = limit;
    }
  }

  public static final Option SKIP_ROOT = new Option(true, false, -1);
  public static final Option NO_FOLLOW_SYMLINKS = new Option(false, true, -1);
  public static final Option ONE_LEVEL_DEEP = new Option(false, false, 1);

  public static Option limit(int maxDepth) {
    return new Option(false, false, maxDepth);
  }

  public static final class Result {
    public static final Result CONTINUE = new Result(false, null);
    public static final Result SKIP_CHILDREN = new Result(true, null);
    final boolean skipChildren;
    final VirtualFile skipToParent;

    Result(boolean skipChildren, VirtualFile skipToParent) {
      this.skipChildren = skipChildren;
      this.skipToParent = skipToParent;
    }
  }

  public static Result skipTo(VirtualFile parentToSkipTo) {
    return new Result(true, parentToSkipTo);
  }

  boolean mySkipRoot;
  boolean myNoFollowSymlinks;
  int myLimit = -1;
  int myDepth;

  protected VirtualFileVisitor(Option... options) {
    for (Option option : options) {
      mySkipRoot |= option.mySkipRoot;
      myNoFollowSymlinks |= option.myNoFollowSymlinks;
      if (option.myLimit >= 0) myLimit = option.myLimit;
    }
  }

  public boolean visitFile(VirtualFile file) {
    return true;
  }

  public Result visitFileEx(VirtualFile file) {
    return visitFile(file) ? Result.CONTINUE : Result.SKIP_CHILDREN;
  }

  public void afterChildrenVisited(VirtualFile file) {
  }

  public Iterable<VirtualFile> getChildrenIterable(VirtualFile file) {
    return null;
  }
}
