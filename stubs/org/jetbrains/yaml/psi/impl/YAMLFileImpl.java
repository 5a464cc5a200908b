// Stand-in for the YAML plug-in: org.jetbrains.yaml.psi.impl.YAMLFileImpl.
package org.jetbrains.yaml.psi.impl;

import com.intellij.openapi.editor.Document;
import com.intellij.openapi.fileEditor.FileDocumentManager;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.util.IncorrectOperationException;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import org.jetbrains.yaml.YAMLFileType;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YamlPsiElementVisitor;
import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.Mark;
import org.yaml.snakeyaml.error.YAMLException;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A YAML file read from its text with SnakeYAML's composer: documents, mappings, key-values,
 * sequences and scalars, each over its range of the text. Text that does not parse ends the tree
 * at the last complete document.
 */
public class YAMLFileImpl extends YAMLPsiElementImpl implements YAMLFile {
  private static final FileType FILE_TYPE = YAMLFileType.YML;

  private final Project myProject;
  private final VirtualFile myVirtualFile;
  private final FileViewProvider myViewProvider;
  private final String myName;
  private String myText;
  private long myModificationStamp;

  /** The file of a view provider, read from the provider's text. */
  public YAMLFileImpl(FileViewProvider viewProvider) {
    this(viewProvider, viewProvider.getManager().getProject(), viewProvider.getVirtualFile(),
         viewProvider.getVirtualFile().getName(), viewProvider.getContents());
  }

  /** A file outside any view provider, such as one made from text. */
  public YAMLFileImpl(Project project, VirtualFile virtualFile, String name, CharSequence text) {
    this(null, project, virtualFile, name, text);
  }

  private YAMLFileImpl(FileViewProvider viewProvider, Project project, VirtualFile virtualFile, String name, CharSequence text) {
    super(null, 0, text.length());
    myViewProvider = viewProvider;
    myFile = this;
    myProject = project;
    myVirtualFile = virtualFile;
    myName = name;
    myText = text.toString();
    for (YAMLPsiElementImpl document : parse()) add(document);
  }

  @Override
  public List<YAMLDocument> getDocuments() {
    List<YAMLDocument> documents = new ArrayList<>();
    for (YAMLPsiElementImpl child : myChildren) documents.add((YAMLDocument)child);
    return documents;
  }

  @Override
  public String getName() {
    return myName;
  }

  @Override
  public VirtualFile getVirtualFile() {
    return myVirtualFile;
  }

  @Override
  public Project getProject() {
    return myProject;
  }

  @Override
  public PsiFile getContainingFile() {
    return this;
  }

  @Override
  public String getText() {
    return myText;
  }

  @Override
  void accept(YamlPsiElementVisitor visitor) {
    visitor.visitFile(this);
  }

  @Override
  public PsiDirectory getParent() {
    return getContainingDirectory();
  }

  @Override
  public PsiDirectory getContainingDirectory() {
    VirtualFile parent = myVirtualFile == null ? null : myVirtualFile.getParent();
    return parent == null || myProject == null ? null : PsiManager.getInstance(myProject).findDirectory(parent);
  }

  @Override
  public boolean isDirectory() {
    return false;
  }

  /**
   * Renaming always throws in this stub, unlike a real PSI file, whose setName renames its file.
   */
  @Override
  public PsiElement setName(String name) throws IncorrectOperationException {
    throw new IncorrectOperationException("The stand-in cannot rename " + myName);
  }

  @Override
  public long getModificationStamp() {
    return myModificationStamp;
  }

  @Override
  public PsiFile getOriginalFile() {
    return this;
  }

  @Override
  public FileType getFileType() {
    return FILE_TYPE;
  }

  @Override
  public PsiFile[] getPsiRoots() {
    return new PsiFile[]{this};
  }

  @Override
  public FileViewProvider getViewProvider() {
    // A file made with the four-argument constructor gives null here, unlike a real PSI file,
    // whose view provider is never null.
    return myViewProvider;
  }

  @Override
  public void subtreeChanged() {
    myModificationStamp++;
  }

  /** Puts the changed text into the file's document, so that the file on disk gets it when documents are saved. */
  private void updateDocument() {
    if (myVirtualFile == null) return;
    Document document = FileDocumentManager.getInstance().getDocument(myVirtualFile);
    if (document != null && !document.getText().equals(myText)) document.setText(myText);
  }

  /**
   * Replaces [start, end) of the text with the given text and reads the tree again. Elements of
   * the old tree that start outside the replaced range and stand at the same place in the new one
   * keep their identity; the others become invalid.
   */
  public void replaceText(int start, int end, String replacement) {
    myText = myText.substring(0, start) + replacement + myText.substring(end);
    myEnd = myText.length();
    subtreeChanged();
    updateDocument();
    int delta = replacement.length() - (end - start);
    List<YAMLPsiElementImpl> old = new ArrayList<>();
    collect(this, old);
    Map<String, YAMLPsiElementImpl> fresh = new HashMap<>();
    List<YAMLPsiElementImpl> documents = parse();
    for (YAMLPsiElementImpl document : documents) index(document, fresh);
    myChildren.clear();
    for (YAMLPsiElementImpl document : documents) add(document);
    for (YAMLPsiElementImpl element : old) {
      int at = element.myStart >= end ? element.myStart + delta : element.myStart;
      YAMLPsiElementImpl match = element.myStart > start && element.myStart < end
                                 ? null : fresh.remove(element.getClass().getName() + "@" + at);
      if (match == null) {
        element.myValid = false;
      }
      else {
        element.adopt(match);
      }
    }
  }

  /**
   * Replaces [start, end) of the text with text that changes no structure (whitespace), moving the
   * elements after it without reading the tree again.
   */
  public void shiftText(int start, int end, String replacement) {
    myText = myText.substring(0, start) + replacement + myText.substring(end);
    myEnd = myText.length();
    subtreeChanged();
    updateDocument();
    int delta = replacement.length() - (end - start);
    List<YAMLPsiElementImpl> all = new ArrayList<>();
    collect(this, all);
    for (YAMLPsiElementImpl element : all) {
      if (element.myStart >= end) element.myStart += delta;
      if (element.myEnd >= end) element.myEnd += delta;
    }
  }

  private static void collect(YAMLPsiElementImpl element, List<YAMLPsiElementImpl> into) {
    for (YAMLPsiElementImpl child : element.myChildren) {
      into.add(child);
      collect(child, into);
    }
  }

  private static void index(YAMLPsiElementImpl element, Map<String, YAMLPsiElementImpl> into) {
    into.putIfAbsent(element.getClass().getName() + "@" + element.myStart, element);
    for (YAMLPsiElementImpl child : element.myChildren) index(child, into);
  }

  private List<YAMLPsiElementImpl> parse() {
    List<YAMLPsiElementImpl> documents = new ArrayList<>();
    LoaderOptions options = new LoaderOptions();
    options.setAllowDuplicateKeys(true);
    try {
      for (Node root : new Yaml(options).composeAll(new StringReader(myText))) {
        if (root == null) continue;
        YAMLPsiElementImpl value = build(root, new IdentityHashMap<>());
        YAMLDocumentImpl document = new YAMLDocumentImpl(this, value == null ? offset(root.getStartMark()) : value.myStart,
                                                         value == null ? offset(root.getStartMark()) : value.myEnd);
        if (value != null) document.add(value);
        documents.add(document);
      }
    }
    catch (YAMLException e) {
      // The documents read before the error stay.
    }
    return documents;
  }

  /** Builds the element for a node; an empty plain scalar (nothing written) gives null. */
  private YAMLPsiElementImpl build(Node node, Map<Node, Boolean> seen) {
    int start = offset(node.getStartMark());
    int end = trimEnd(start, offset(node.getEndMark()));
    if (seen.put(node, Boolean.TRUE) != null) {
      // An alias: the anchored node is shown once, the alias as a scalar of its own text.
      return new YAMLScalarImpl(this, start, end, myText.substring(start, end));
    }
    if (node instanceof ScalarNode) {
      ScalarNode scalar = (ScalarNode)node;
      if (start == end && scalar.getValue().isEmpty()) return null;
      return new YAMLScalarImpl(this, start, end, scalar.getValue());
    }
    if (node instanceof SequenceNode) {
      YAMLSequenceImpl sequence = new YAMLSequenceImpl(this, start, end);
      for (Node item : ((SequenceNode)node).getValue()) {
        YAMLPsiElementImpl value = build(item, seen);
        int itemStart = value != null ? value.myStart : offset(item.getStartMark());
        int dash = myText.lastIndexOf('-', itemStart - 1);
        if (dash >= start && myText.substring(dash + 1, itemStart).isBlank()) itemStart = dash;
        YAMLSequenceItemImpl sequenceItem = new YAMLSequenceItemImpl(this, itemStart, value != null ? value.myEnd : itemStart + 1);
        if (value != null) sequenceItem.add(value);
        sequence.add(sequenceItem);
      }
      return sequence;
    }
    MappingNode mappingNode = (MappingNode)node;
    YAMLMappingImpl mapping = new YAMLMappingImpl(this, start, end);
    for (NodeTuple tuple : mappingNode.getValue()) {
      Node keyNode = tuple.getKeyNode();
      int keyStart = offset(keyNode.getStartMark());
      int keyEnd = trimEnd(keyStart, offset(keyNode.getEndMark()));
      String keyText = keyNode instanceof ScalarNode ? ((ScalarNode)keyNode).getValue() : myText.substring(keyStart, keyEnd);
      YAMLPsiElementImpl value = build(tuple.getValueNode(), seen);
      int colon = myText.indexOf(':', keyEnd);
      int pairEnd = value != null ? value.myEnd : (colon < 0 ? keyEnd : colon + 1);
      YAMLKeyValueImpl keyValue = new YAMLKeyValueImpl(this, keyStart, Math.max(pairEnd, keyEnd), keyText);
      keyValue.add(new YAMLTokenImpl(this, keyStart, keyEnd));
      if (value != null) keyValue.add(value);
      mapping.add(keyValue);
    }
    if (!mapping.myChildren.isEmpty()) {
      mapping.myStart = Math.min(mapping.myStart, mapping.myChildren.get(0).myStart);
    }
    return mapping;
  }

  private int offset(Mark mark) {
    int codePoints = mark.getIndex();
    try {
      return myText.offsetByCodePoints(0, codePoints);
    }
    catch (IndexOutOfBoundsException e) {
      return Math.min(codePoints, myText.length());
    }
  }

  private int trimEnd(int start, int end) {
    end = Math.min(end, myText.length());
    while (end > start && Character.isWhitespace(myText.charAt(end - 1))) end--;
    return end;
  }
}
