// Stand-in for the host platform's com.intellij.psi.impl.source.PsiFileImpl.
package com.intellij.psi.impl.source;

import com.intellij.ide.util.PsiNavigationSupport;
import com.intellij.lang.ASTFactory;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Key;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.pom.Navigatable;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.PsiManagerImpl;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.SharedImplUtil;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILazyParseableElementType;
import com.intellij.util.IncorrectOperationException;

import javax.swing.Icon;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A PSI file over a lazily parsed file node, whose text comes from the view provider. */
public abstract class PsiFileImpl implements PsiFile, Cloneable {
  private IElementType myElementType;
  private IElementType myContentElementType;
  private FileViewProvider myViewProvider;
  private volatile FileElement myTreeElement;
  private volatile long myModificationStamp;
  private volatile boolean myInvalidated;
  private PsiFile myOriginalFile;
  private final Map<Key<?>, Object> myUserData = new ConcurrentHashMap<>();
  private boolean myReparsing;

  protected PsiFileImpl(IElementType elementType, IElementType contentElementType, FileViewProvider provider) {
    this(provider);
    init(elementType, contentElementType);
  }

  protected PsiFileImpl(FileViewProvider provider) {
    myViewProvider = provider;
  }

  public void init(IElementType elementType, IElementType contentElementType) {
    myElementType = elementType;
    myContentElementType = contentElementType;
  }

  public IElementType getContentElementType() {
    return myContentElementType;
  }

  public void setContentElementType(IElementType contentElementType) {
    myContentElementType = contentElementType;
    myTreeElement = null;
  }

  /** The file's tree, made from the provider's text on first use and parsed when its children are read. */
  public FileElement getTreeElement() {
    FileElement tree = myTreeElement;
    if (tree == null) {
      synchronized (this) {
        tree = myTreeElement;
        if (tree == null) {
          tree = createFileElement(myViewProvider.getContents());
          myTreeElement = tree;
        }
      }
    }
    return tree;
  }

  public FileElement getTreeElementIfCreated() {
    return myTreeElement;
  }

  protected FileElement createFileElement(CharSequence text) {
    FileElement element;
    if (myContentElementType instanceof ILazyParseableElementType) {
      ASTNode node = ASTFactory.lazy((ILazyParseableElementType)myContentElementType, text);
      element = node instanceof FileElement ? (FileElement)node : new FileElement(myContentElementType, text);
    }
    else {
      element = new FileElement(myContentElementType, text);
    }
    element.setPsi(this);
    return element;
  }

  /**
   * Parses the file again from the new text. As the host's commit does, the nodes whose type and text stay keep their
   * place in the tree, and their PSI stays valid; only the changed ones are replaced by the new tree's.
   */
  public void reparse(CharSequence text) {
    FileElement fresh = createFileElement(text);
    FileElement old = myTreeElement;
    myReparsing = true;
    try {
      if (old != null && old.getElementType() == fresh.getElementType()) {
        merge(old, fresh);
      }
      else {
        synchronized (this) {
          myTreeElement = fresh;
        }
      }
      subtreeChanged();
    }
    finally {
      myReparsing = false;
    }
  }

  /**
   * Gives the old node the new one's children: the same ones at both ends stay; between them, children of the same
   * types pair up (an inner node is merged in turn, a leaf replaced), else the old ones give way to the new.
   */
  private static void merge(ASTNode old, ASTNode fresh) {
    ASTNode[] a = old.getChildren(null);
    ASTNode[] b = fresh.getChildren(null);
    int start = 0;
    while (start < a.length && start < b.length && same(a[start], b[start])) start++;
    int end = 0;
    while (end < a.length - start && end < b.length - start && same(a[a.length - 1 - end], b[b.length - 1 - end])) end++;
    boolean paired = a.length == b.length;
    for (int i = start; paired && i < a.length - end; i++) paired = a[i].getElementType() == b[i].getElementType();
    if (paired) {
      for (int i = start; i < a.length - end; i++) {
        if (a[i].getFirstChildNode() == null || b[i].getFirstChildNode() == null) old.replaceChild(a[i], b[i]);
        else merge(a[i], b[i]);
      }
      return;
    }
    ASTNode anchor = end == 0 ? null : a[a.length - end];
    for (int i = start; i < a.length - end; i++) old.removeChild(a[i]);
    for (int i = start; i < b.length - end; i++) old.addChild(b[i], anchor);
  }

  private static boolean same(ASTNode a, ASTNode b) {
    return a.getElementType() == b.getElementType() && a.getTextLength() == b.getTextLength() && a.getText().equals(b.getText());
  }

  public boolean isReparsing() {
    return myReparsing;
  }

  /** Stubs are not kept apart from the tree here: the tree answers. */
  public StubElement<?> getStub() {
    return null;
  }

  public StubElement<?> getGreenStub() {
    return null;
  }

  public void clearCaches() {
  }

  @Override
  public void subtreeChanged() {
    myModificationStamp++;
    PsiManagerImpl.incModificationCount();
    clearCaches();
    if (!myReparsing && getManager() != null) {
      com.intellij.psi.PsiDocumentManager.getInstance(getProject()).psiChanged(this);
    }
  }

  public void markInvalidated() {
    myInvalidated = true;
  }

  // ---- PsiFile ----

  @Override
  public FileViewProvider getViewProvider() {
    return myViewProvider;
  }

  @Override
  public VirtualFile getVirtualFile() {
    if (myViewProvider.isEventSystemEnabled()) return myViewProvider.getVirtualFile();
    return myOriginalFile != null ? myOriginalFile.getVirtualFile() : null;
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  @Override
  public PsiDirectory getContainingDirectory() {
    VirtualFile file = myViewProvider.getVirtualFile();
    VirtualFile parent = file == null ? null : file.getParent();
    return parent == null ? null : getManager().findDirectory(parent);
  }

  @Override
  public PsiDirectory getParent() {
    return getContainingDirectory();
  }

  @Override
  public long getModificationStamp() {
    return myModificationStamp;
  }

  @Override
  public PsiFile getOriginalFile() {
    return myOriginalFile != null ? myOriginalFile : this;
  }

  public void setOriginalFile(PsiFile originalFile) {
    myOriginalFile = originalFile.getOriginalFile();
  }

  @Override
  public FileType getFileType() {
    return myViewProvider.getFileType();
  }

  @Override
  public PsiFile[] getPsiRoots() {
    return myViewProvider.getAllFiles().toArray(PsiFile.EMPTY_ARRAY);
  }

  @Override
  public String getName() {
    return myViewProvider.getFileName();
  }

  @Override
  public PsiElement setName(String name) throws IncorrectOperationException {
    // The IntelliJ class renames the file on disk; this stub always throws.
    throw new IncorrectOperationException("Renaming files is not supported here: " + getName());
  }

  @Override
  public ItemPresentation getPresentation() {
    PsiFile file = this;
    return new ItemPresentation() {
      @Override
      public String getPresentableText() {
        return file.getName();
      }

      @Override
      public Icon getIcon(boolean unused) {
        return null;
      }
    };
  }

  @Override
  public void navigate(boolean requestFocus) {
    Navigatable descriptor = PsiNavigationSupport.getInstance().getDescriptor(this);
    if (descriptor != null) descriptor.navigate(requestFocus);
  }

  @Override
  public boolean canNavigate() {
    return getVirtualFile() != null;
  }

  @Override
  public boolean canNavigateToSource() {
    return canNavigate();
  }

  // ---- PsiElement ----

  @Override
  public Project getProject() {
    return getManager().getProject();
  }

  @Override
  public Language getLanguage() {
    return myElementType.getLanguage();
  }

  @Override
  public PsiManager getManager() {
    return myViewProvider.getManager();
  }

  @Override
  public PsiElement[] getChildren() {
    return SharedImplUtil.getChildren(getTreeElement(), true);
  }

  @Override
  public PsiElement getFirstChild() {
    return SharedImplUtil.getFirstChild(getTreeElement());
  }

  @Override
  public PsiElement getLastChild() {
    return SharedImplUtil.getLastChild(getTreeElement());
  }

  @Override
  public PsiElement getNextSibling() {
    return null;
  }

  @Override
  public PsiElement getPrevSibling() {
    return null;
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @Override
  public TextRange getTextRange() {
    return new TextRange(0, getTextLength());
  }

  @Override
  public int getStartOffsetInParent() {
    return 0;
  }

  @Override
  public int getTextLength() {
    return getTreeElement().getTextLength();
  }

  @Override
  public PsiElement findElementAt(int offset) {
    return SharedImplUtil.findElementAt(getTreeElement(), offset);
  }

  @Override
  public int getTextOffset() {
    return 0;
  }

  @Override
  public String getText() {
    return getTreeElement().getText();
  }

  @Override
  public char[] textToCharArray() {
    return getText().toCharArray();
  }

  @Override
  public PsiElement getNavigationElement() {
    return this;
  }

  @Override
  public PsiElement getOriginalElement() {
    return getOriginalFile();
  }

  @Override
  public boolean textMatches(CharSequence text) {
    return getText().contentEquals(text);
  }

  @Override
  public boolean textMatches(PsiElement element) {
    return getText().equals(element.getText());
  }

  @Override
  public boolean textContains(char c) {
    return getTreeElement().textContains(c);
  }

  @Override
  public void accept(PsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  @Override
  public void acceptChildren(PsiElementVisitor visitor) {
    SharedImplUtil.acceptChildren(this, visitor);
  }

  /** A file of the same language over the same text, not bound to the file on disk. */
  @Override
  public PsiElement copy() {
    PsiFile copy = PsiFileFactory.getInstance(getProject()).createFileFromText(getName(), getLanguage(), getText());
    if (copy instanceof PsiFileImpl) ((PsiFileImpl)copy).setOriginalFile(this);
    return copy;
  }

  @Override
  public PsiElement add(PsiElement element) throws IncorrectOperationException {
    return SharedImplUtil.add(getTreeElement(), element);
  }

  @Override
  public PsiElement addBefore(PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    return SharedImplUtil.addBefore(getTreeElement(), element, anchor);
  }

  @Override
  public PsiElement addAfter(PsiElement element, PsiElement anchor) throws IncorrectOperationException {
    return SharedImplUtil.addAfter(getTreeElement(), element, anchor);
  }

  @Override
  public void delete() throws IncorrectOperationException {
    // The IntelliJ class deletes the file from its directory; this stub always throws, though
    // checkDelete below accepts every file.
    throw new IncorrectOperationException("Deleting files is not supported here: " + getName());
  }

  /**
   * Empty here, while the IntelliJ class throws when the file cannot be written.
   */
  @Override
  public void checkDelete() throws IncorrectOperationException {
  }

  @Override
  public void deleteChildRange(PsiElement first, PsiElement last) throws IncorrectOperationException {
    SharedImplUtil.deleteChildRange(getTreeElement(), first, last);
  }

  @Override
  public PsiElement replace(PsiElement newElement) throws IncorrectOperationException {
    throw new IncorrectOperationException("Replacing files is not supported here: " + getName());
  }

  @Override
  public boolean isValid() {
    if (myInvalidated) return false;
    VirtualFile file = myViewProvider.getVirtualFile();
    return !myViewProvider.isEventSystemEnabled() || file == null || file.isValid();
  }

  @Override
  public boolean isWritable() {
    VirtualFile file = myViewProvider.getVirtualFile();
    return file == null || file.isWritable();
  }

  @Override
  public PsiReference getReference() {
    return null;
  }

  @Override
  public PsiReference[] getReferences() {
    return PsiReference.EMPTY_ARRAY;
  }

  @Override
  public <T> T getCopyableUserData(Key<T> key) {
    return getTreeElement().getCopyableUserData(key);
  }

  @Override
  public <T> void putCopyableUserData(Key<T> key, T value) {
    getTreeElement().putCopyableUserData(key, value);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getUserData(Key<T> key) {
    return (T)myUserData.get(key);
  }

  @Override
  public <T> void putUserData(Key<T> key, T value) {
    if (value == null) myUserData.remove(key);
    else myUserData.put(key, value);
  }

  @Override
  public PsiElement getContext() {
    // The IntelliJ class gives the context element stored for the file, if one was set; this stub
    // always gives null.
    return null;
  }

  @Override
  public boolean isPhysical() {
    return myViewProvider.isEventSystemEnabled();
  }

  @Override
  public GlobalSearchScope getResolveScope() {
    // The IntelliJ class asks the resolve scope manager, so a library or non-project file can get
    // a narrower scope; this stub always gives the whole project with its libraries.
    return GlobalSearchScope.allScope(getProject());
  }

  @Override
  public SearchScope getUseScope() {
    // Likewise always the whole project with its libraries, not the use scope the IntelliJ class
    // gets from the resolve scope manager.
    return GlobalSearchScope.allScope(getProject());
  }

  @Override
  public FileElement getNode() {
    return getTreeElement();
  }

  @Override
  public boolean isEquivalentTo(PsiElement another) {
    return this == another;
  }

  @Override
  public Icon getIcon(int flags) {
    // Always null here, while the IntelliJ file gives an icon for its file type.
    return null;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + ":" + getName();
  }
}
