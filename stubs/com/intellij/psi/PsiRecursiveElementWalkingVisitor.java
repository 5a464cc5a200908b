// Stand-in for the host platform's com.intellij.psi.PsiRecursiveElementWalkingVisitor.
package com.intellij.psi;

import java.util.ArrayDeque;
import java.util.Deque;

/** Visits an element and all of its children, walking the tree without deep recursion. */
public abstract class PsiRecursiveElementWalkingVisitor extends PsiElementVisitor implements PsiRecursiveVisitor {
  private boolean myStopped;
  private Deque<PsiElement> myQueue;

  @Override
  public void visitElement(PsiElement element) {
    if (myQueue != null) {
      PsiElement child = element.getLastChild();
      while (child != null) {
        myQueue.push(child);
        child = child.getPrevSibling();
      }
      return;
    }
    myQueue = new ArrayDeque<>();
    myStopped = false;
    try {
      visitElement(element);
      // This stub has no stopWalking, so the walk never ends early, unlike the platform.
      while (!myQueue.isEmpty() && !myStopped) {
        myQueue.pop().accept(this);
      }
    }
    finally {
      myQueue = null;
    }
  }
}
