// Stand-in for the host platform's com.intellij.psi.SmartPointerManager.
package com.intellij.psi;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/** Makes pointers that find their element again by file, class and range when the tree was replaced. */
public class SmartPointerManager {
  private static final Map<Project, SmartPointerManager> ourInstances = Collections.synchronizedMap(new WeakHashMap<>());

  private final Project myProject;

  protected SmartPointerManager(Project project) {
    myProject = project;
  }

  public static SmartPointerManager getInstance(Project project) {
    return ourInstances.computeIfAbsent(project, SmartPointerManager::new);
  }

  public static <E extends PsiElement> SmartPsiElementPointer<E> createPointer(E element) {
    return getInstance(element.getProject()).createSmartPsiElementPointer(element);
  }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element) {
    return new Pointer<>(myProject, element, element.getContainingFile());
  }

  public <E extends PsiElement> SmartPsiElementPointer<E> createSmartPsiElementPointer(E element, PsiFile containingFile) {
    return new Pointer<>(myProject, element, containingFile);
  }

  /**
   * The body is empty here, so the pointer goes on finding its element after removal, whereas the
   * platform stops tracking a removed pointer.
   */
  public void removePointer(SmartPsiElementPointer<?> pointer) {
  }

  /** A pointer to a range of the file; the range is the one given. */
  public SmartPsiFileRange createSmartPsiFileRangePointer(PsiFile file, TextRange range) {
    VirtualFile virtualFile = file.getViewProvider().getVirtualFile();
    return new SmartPsiFileRange() {
      @Override
      public PsiFile getElement() {
        return getContainingFile();
      }

      @Override
      public PsiFile getContainingFile() {
        if (file.isValid()) return file;
        return virtualFile == null ? null : PsiManager.getInstance(myProject).findFile(virtualFile);
      }

      @Override
      public Project getProject() {
        return myProject;
      }

      @Override
      public VirtualFile getVirtualFile() {
        return virtualFile;
      }

      @Override
      public TextRange getRange() {
        // The range stays as it was given and never moves here, while the platform's range pointer
        // shifts it as the document is edited.
        return range;
      }

      @Override
      public TextRange getPsiRange() {
        return range;
      }
    };
  }

  private static final class Pointer<E extends PsiElement> implements SmartPsiElementPointer<E> {
    private final Project myProject;
    private E myElement;
    private final VirtualFile myFile;
    private final PsiFile myPsiFile;
    private final Class<?> myClass;
    private int myStart;
    private int myLength;

    Pointer(Project project, E element, PsiFile file) {
      myProject = project;
      myElement = element;
      myPsiFile = file;
      myFile = file == null ? null : file.getViewProvider().getVirtualFile();
      myClass = element.getClass();
      if (file != null && !(element instanceof PsiFile)) {
        myStart = element.getTextRange().getStartOffset();
        myLength = element.getTextLength();
      }
    }

    @Override
    @SuppressWarnings("unchecked")
    public E getElement() {
      E element = myElement;
      if (element != null && element.isValid()) return element;
      PsiFile file = getContainingFile();
      if (file == null) return null;
      if (myClass.isInstance(file)) return myElement = (E)file;
      for (PsiFile root : file.getViewProvider().getAllFiles()) {
        // The search uses the start offset saved when the pointer was made, which text edits
        // before it do not shift; the platform's pointers follow document changes instead.
        for (PsiElement e = root.findElementAt(myStart); e != null && !(e instanceof PsiFile); e = e.getParent()) {
          int start = e.getTextRange().getStartOffset();
          if (start != myStart) {
            if (start < myStart) break;
            continue;
          }
          if (myClass.isInstance(e) && e.getTextLength() == myLength) {
            myElement = (E)e;
            return myElement;
          }
        }
      }
      return null;
    }

    @Override
    public PsiFile getContainingFile() {
      if (myPsiFile != null && myPsiFile.isValid()) return myPsiFile;
      return myFile == null ? null : PsiManager.getInstance(myProject).findFile(myFile);
    }

    @Override
    public Project getProject() {
      return myProject;
    }

    @Override
    public VirtualFile getVirtualFile() {
      return myFile;
    }

    @Override
    public TextRange getRange() {
      E element = getElement();
      return element == null ? null : element.getTextRange();
    }

    @Override
    public TextRange getPsiRange() {
      return getRange();
    }
  }
}
