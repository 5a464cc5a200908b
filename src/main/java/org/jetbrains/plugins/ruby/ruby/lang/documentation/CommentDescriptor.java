package org.jetbrains.plugins.ruby.ruby.lang.documentation;

import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A run of consecutive comments in a container, with the element that it documents (the element
 * right after it), or without one for a free-standing run.
 */
public final class CommentDescriptor {
  @NotNull private final List<PsiComment> myComments;
  @Nullable private final PsiElement myAnchor;

  public CommentDescriptor(@NotNull final List<PsiComment> comments, @Nullable final PsiElement anchor) {
    // The list is wrapped, not copied. Changes to the caller's list still show through, but
    // callers of getComments cannot change it.
    myComments = Collections.unmodifiableList(comments);
    myAnchor = anchor;
  }

  @NotNull
  public static CommentDescriptor withoutAnchor(@NotNull final List<PsiComment> comments) {
    // A null anchor marks a free-standing run.
    return new CommentDescriptor(comments, null);
  }

  @NotNull
  public List<PsiComment> getComments() {
    return myComments;
  }

  @Nullable
  public PsiElement getAnchor() {
    return myAnchor;
  }
}
