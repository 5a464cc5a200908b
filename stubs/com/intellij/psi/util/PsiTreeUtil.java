// Stand-in for the host platform's com.intellij.psi.util.PsiTreeUtil.
package com.intellij.psi.util;

import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.Consumer;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** Walks PSI trees: parents, children, siblings and leaves of given classes. */
public final class PsiTreeUtil {
  private PsiTreeUtil() {
  }

  private static boolean instanceOf(Object o, Class<?>... classes) {
    if (o == null) return false;
    for (Class<?> c : classes) {
      if (c.isInstance(o)) return true;
    }
    return false;
  }

  // ---- parents ----

  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass) {
    return getParentOfType(element, aClass, true);
  }

  /** The nearest ancestor (or the element itself, when not strict) of the class; the walk ends at the file. */
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict) {
    if (element == null) return null;
    PsiElement e = strict ? (element instanceof PsiFile ? null : element.getParent()) : element;
    while (e != null && !aClass.isInstance(e)) {
      if (e instanceof PsiFile) return null;
      e = e.getParent();
    }
    return aClass.cast(e);
  }

  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict,
                                                         Class<? extends PsiElement>... stopAt) {
    if (element == null) return null;
    PsiElement e = strict ? (element instanceof PsiFile ? null : element.getParent()) : element;
    while (e != null && !aClass.isInstance(e)) {
      if (e instanceof PsiFile || instanceOf(e, stopAt)) return null;
      e = e.getParent();
    }
    return aClass.cast(e);
  }

  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<T> aClass, boolean strict, int minStartOffset) {
    if (element == null) return null;
    PsiElement e = strict ? element.getParent() : element;
    while (e != null && !aClass.isInstance(e)) {
      if (e instanceof PsiFile || e.getTextRange().getStartOffset() < minStartOffset) return null;
      e = e.getParent();
    }
    return aClass.cast(e);
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getParentOfType(PsiElement element, Class<? extends T>... classes) {
    if (element == null || element instanceof PsiFile) return null;
    for (PsiElement e = element.getParent(); e != null; e = e.getParent()) {
      if (instanceOf(e, classes)) return (T)e;
      if (e instanceof PsiFile) return null;
    }
    return null;
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getNonStrictParentOfType(PsiElement element, Class<? extends T>... classes) {
    for (PsiElement e = element; e != null; e = e.getParent()) {
      if (instanceOf(e, classes)) return (T)e;
      if (e instanceof PsiFile) return null;
    }
    return null;
  }

  public static <T extends PsiElement> T getTopmostParentOfType(PsiElement element, Class<T> aClass) {
    T answer = getParentOfType(element, aClass);
    while (answer != null) {
      T next = getParentOfType(answer, aClass);
      if (next == null) break;
      answer = next;
    }
    return answer;
  }

  /** The stubs stand on the tree here: the stub parent is the PSI parent. */
  public static PsiElement getStubOrPsiParent(PsiElement element) {
    return element == null ? null : element.getParent();
  }

  public static <T extends PsiElement> T getStubOrPsiParentOfType(PsiElement element, Class<T> parentClass) {
    // Only PSI parents are walked here, even for stub-based elements with a loaded stub, unlike
    // IntelliJ, which walks the stub tree for those.
    return getParentOfType(element, parentClass, true);
  }

  public static PsiElement findFirstParent(PsiElement element, Condition<? super PsiElement> condition) {
    return findFirstParent(element, false, condition);
  }

  public static PsiElement findFirstParent(PsiElement element, boolean strict, Condition<? super PsiElement> condition) {
    PsiElement e = strict ? (element == null ? null : element.getParent()) : element;
    while (e != null) {
      if (condition.value(e)) return e;
      if (e instanceof PsiFile) return null;
      e = e.getParent();
    }
    return null;
  }

  public static boolean isAncestor(PsiElement ancestor, PsiElement element, boolean strict) {
    if (ancestor == null || element == null) return false;
    PsiElement e = strict ? element.getParent() : element;
    while (e != null) {
      if (e == ancestor) return true;
      if (e instanceof PsiFile) return false;
      e = e.getParent();
    }
    return false;
  }

  public static PsiElement findCommonParent(PsiElement element1, PsiElement element2) {
    if (element1 == null || element2 == null) return null;
    Set<PsiElement> parents = new LinkedHashSet<>();
    for (PsiElement e = element1; e != null; e = e instanceof PsiFile ? null : e.getParent()) parents.add(e);
    for (PsiElement e = element2; e != null; e = e instanceof PsiFile ? null : e.getParent()) {
      if (parents.contains(e)) return e;
    }
    return null;
  }

  public static PsiElement findCommonParent(PsiElement... elements) {
    if (elements.length == 0) return null;
    PsiElement common = elements[0];
    for (int i = 1; i < elements.length && common != null; i++) common = findCommonParent(common, elements[i]);
    return common;
  }

  public static PsiElement findCommonContext(PsiElement element1, PsiElement element2) {
    if (element1 == null || element2 == null) return null;
    Set<PsiElement> contexts = new LinkedHashSet<>();
    for (PsiElement e = element1; e != null; e = e.getContext()) contexts.add(e);
    for (PsiElement e = element2; e != null; e = e.getContext()) {
      if (contexts.contains(e)) return e;
    }
    return null;
  }

  /** The child of the ancestor that holds the element (or is it). */
  public static PsiElement findPrevParent(PsiElement ancestor, PsiElement element) {
    PsiElement e = element;
    while (e != null && e.getParent() != ancestor) {
      if (e instanceof PsiFile) return null;
      e = e.getParent();
    }
    return e;
  }

  // ---- children ----

  public static <T extends PsiElement> T getChildOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) return aClass.cast(child);
    }
    return null;
  }

  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T getChildOfAnyType(PsiElement element, Class<? extends T>... classes) {
    if (element == null) return null;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (instanceOf(child, classes)) return (T)child;
    }
    return null;
  }

  /** The direct children of the class, or null when there is none. */
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T[] getChildrenOfType(PsiElement element, Class<T> aClass) {
    if (element == null) return null;
    List<T> result = getChildrenOfTypeAsList(element, aClass);
    return result.isEmpty() ? null : result.toArray((T[])Array.newInstance(aClass, result.size()));
  }

  public static <T extends PsiElement> List<T> getChildrenOfTypeAsList(PsiElement element, Class<? extends T> aClass) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (aClass.isInstance(child)) result.add(aClass.cast(child));
    }
    return result;
  }

  public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> aClass) {
    return findChildOfType(element, aClass, true);
  }

  /** The first descendant of the class, depth first. */
  public static <T extends PsiElement> T findChildOfType(PsiElement element, Class<T> aClass, boolean strict) {
    return aClass.cast(findChildOfAnyType(element, strict, aClass));
  }

  @SafeVarargs
  public static <T extends PsiElement> T findChildOfAnyType(PsiElement element, Class<? extends T>... classes) {
    return findChildOfAnyType(element, true, classes);
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> T findChildOfAnyType(PsiElement element, boolean strict, Class<? extends T>... classes) {
    if (element == null) return null;
    if (!strict && instanceOf(element, classes)) return (T)element;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      T found = findChildOfAnyType(child, false, classes);
      if (found != null) return found;
    }
    return null;
  }

  public static <T extends PsiElement> Collection<T> findChildrenOfType(PsiElement element, Class<? extends T> aClass) {
    return findChildrenOfAnyType(element, aClass);
  }

  @SafeVarargs
  @SuppressWarnings("unchecked")
  public static <T extends PsiElement> Collection<T> findChildrenOfAnyType(PsiElement element, Class<? extends T>... classes) {
    List<T> result = new ArrayList<>();
    if (element == null) return result;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      collect(child, result, classes);
    }
    return result;
  }

  @SuppressWarnings("unchecked")
  private static <T> void collect(PsiElement element, List<T> result, Class<?>... classes) {
    if (instanceOf(element, classes)) result.add((T)element);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      collect(child, result, classes);
    }
  }

  /** The element and its descendants of the classes. */
  @SafeVarargs
  public static <T extends PsiElement> Collection<T> collectElementsOfType(PsiElement element, Class<T>... classes) {
    List<T> result = new ArrayList<>();
    if (element != null) collect(element, result, (Class<?>[])classes);
    return result;
  }

  public static boolean hasErrorElements(PsiElement element) {
    if (element instanceof PsiErrorElement) return true;
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (hasErrorElements(child)) return true;
    }
    return false;
  }

  public static <T extends PsiElement> T findElementOfClassAtOffset(PsiFile file, int offset, Class<T> clazz, boolean strictStart) {
    PsiElement leaf = file.findElementAt(offset);
    T result = getParentOfType(leaf, clazz, false);
    if (result == null || strictStart && result.getTextRange().getStartOffset() != offset) return null;
    return result;
  }

  // ---- siblings and leaves ----

  public static <T extends PsiElement> T getNextSiblingOfType(PsiElement sibling, Class<T> aClass) {
    if (sibling == null) return null;
    for (PsiElement e = sibling.getNextSibling(); e != null; e = e.getNextSibling()) {
      if (aClass.isInstance(e)) return aClass.cast(e);
    }
    return null;
  }

  public static <T extends PsiElement> T getPrevSiblingOfType(PsiElement sibling, Class<T> aClass) {
    if (sibling == null) return null;
    for (PsiElement e = sibling.getPrevSibling(); e != null; e = e.getPrevSibling()) {
      if (aClass.isInstance(e)) return aClass.cast(e);
    }
    return null;
  }

  /** Gives the consumer the siblings after the element, up to the first one of the stop type. */
  public static PsiElement findSiblingForward(PsiElement element, IElementType elementType, Consumer<? super PsiElement> consumer) {
    for (PsiElement e = element.getNextSibling(); e != null; e = e.getNextSibling()) {
      if (PsiUtilCore.getElementType(e) == elementType) return e;
      if (consumer != null) consumer.consume(e);
    }
    return null;
  }

  public static PsiElement findSiblingBackward(PsiElement element, IElementType elementType, Consumer<? super PsiElement> consumer) {
    for (PsiElement e = element.getPrevSibling(); e != null; e = e.getPrevSibling()) {
      if (PsiUtilCore.getElementType(e) == elementType) return e;
      if (consumer != null) consumer.consume(e);
    }
    return null;
  }

  public static PsiElement getDeepestFirst(PsiElement element) {
    PsiElement e = element;
    while (e.getFirstChild() != null) e = e.getFirstChild();
    return e;
  }

  public static PsiElement getDeepestLast(PsiElement element) {
    PsiElement e = element;
    while (e.getLastChild() != null) e = e.getLastChild();
    return e;
  }

  public static PsiElement nextLeaf(PsiElement element) {
    PsiElement e = element;
    while (e != null && !(e instanceof PsiFile) && !(e instanceof PsiDirectory)) {
      PsiElement next = e.getNextSibling();
      if (next != null) return firstLeaf(next);
      e = e.getParent();
    }
    return null;
  }

  public static PsiElement prevLeaf(PsiElement element) {
    PsiElement e = element;
    while (e != null && !(e instanceof PsiFile) && !(e instanceof PsiDirectory)) {
      PsiElement prev = e.getPrevSibling();
      if (prev != null) return lastLeaf(prev);
      e = e.getParent();
    }
    return null;
  }

  private static PsiElement firstLeaf(PsiElement element) {
    PsiElement e = element;
    while (e.getFirstChild() != null) e = e.getFirstChild();
    return e;
  }

  private static PsiElement lastLeaf(PsiElement element) {
    PsiElement e = element;
    while (e.getLastChild() != null) e = e.getLastChild();
    return e;
  }

  /** The next leaf with text that is not whitespace. */
  public static PsiElement nextVisibleLeaf(PsiElement element) {
    PsiElement leaf = nextLeaf(element);
    while (leaf != null && (leaf instanceof PsiWhiteSpace || leaf.getTextLength() == 0)) leaf = nextLeaf(leaf);
    return leaf;
  }

  public static PsiElement prevVisibleLeaf(PsiElement element) {
    PsiElement leaf = prevLeaf(element);
    while (leaf != null && (leaf instanceof PsiWhiteSpace || leaf.getTextLength() == 0)) leaf = prevLeaf(leaf);
    return leaf;
  }

  public static PsiElement skipWhitespacesForward(PsiElement element) {
    PsiElement e = element == null ? null : element.getNextSibling();
    while (e instanceof PsiWhiteSpace) e = e.getNextSibling();
    return e;
  }

  public static PsiElement skipWhitespacesBackward(PsiElement element) {
    PsiElement e = element == null ? null : element.getPrevSibling();
    while (e instanceof PsiWhiteSpace) e = e.getPrevSibling();
    return e;
  }

  public static PsiElement skipWhitespacesAndCommentsForward(PsiElement element) {
    PsiElement e = element == null ? null : element.getNextSibling();
    while (e instanceof PsiWhiteSpace || e instanceof PsiComment) e = e.getNextSibling();
    return e;
  }

  public static PsiElement skipWhitespacesAndCommentsBackward(PsiElement element) {
    PsiElement e = element == null ? null : element.getPrevSibling();
    while (e instanceof PsiWhiteSpace || e instanceof PsiComment) e = e.getPrevSibling();
    return e;
  }
}
