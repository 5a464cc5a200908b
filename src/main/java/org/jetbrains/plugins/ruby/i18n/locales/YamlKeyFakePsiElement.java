/*
 * Stands in for a YAML key given by a dotted path within one file, without keeping a strong hold
 * on the real key. The real YAMLKeyValue is resolved lazily from the path and cached through a
 * soft reference. Range, offset, text and node queries are forwarded to it. Validity and equality
 * depend on the file's modification stamp taken at construction, so any edit to the file retires
 * existing instances. The presentation shows the translation when I18nYAMLAdapter finds one and
 * the key text otherwise.
 */
package org.jetbrains.plugins.ruby.i18n.locales;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.navigation.ItemPresentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.FakePsiElement;
import com.intellij.reference.SoftReference;

import java.util.List;
import java.util.Objects;

import javax.swing.Icon;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.yaml.YAMLLanguage;
import org.jetbrains.yaml.YAMLUtil;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.impl.YAMLKeyValueImpl;

public class YamlKeyFakePsiElement extends FakePsiElement {
  @NotNull private final YAMLFile myFile;
  @NotNull private final String myFullKeyPath;
  @NotNull private final String myKeyText;
  /**
   * Fixed at construction and compared by isValid, equals and hashCode.
   */
  private final long myFileStamp;

  /**
   * Cache of the resolved key; it may be cleared by garbage collection, after which
   * getNavigationElement resolves the key again.
   */
  private SoftReference<YAMLKeyValue> myTarget = null;

  public YamlKeyFakePsiElement(@NotNull YAMLFile file, @NotNull String fullKeyPath, @NotNull String keyText) {
    myFile = file;
    myFullKeyPath = fullKeyPath;
    myKeyText = keyText;
    myFileStamp = file.getModificationStamp();
  }

  @NotNull
  public String getFullKeyPath() {
    return myFullKeyPath;
  }

  @NotNull
  public YAMLFile getYamlFile() {
    return myFile;
  }

  @NotNull
  public String getKeyText() {
    return myKeyText;
  }

  @Override
  public PsiElement getParent() {
    return null;
  }

  @Override
  public boolean isValid() {
    // Any change to the file bumps its stamp, so the element turns invalid after an edit even if
    // its key still exists.
    return myFile.isValid() && myFileStamp == myFile.getModificationStamp();
  }

  @Override
  public PsiFile getContainingFile() {
    return getYamlFile();
  }

  @Override
  public String getName() {
    return myKeyText;
  }

  @Override
  @NotNull
  public Project getProject() {
    return myFile.getProject();
  }

  @Override
  public PsiManager getManager() {
    return myFile.getManager();
  }

  @Override
  @NotNull
  public PsiElement getNavigationElement() {
    // Resolves again when nothing has been cached yet or the cached key was collected.
    var key = SoftReference.dereference(myTarget);
    if (key == null) {
      // Each dot-separated segment is one nesting level, so "en.users.title" becomes ["en",
      // "users", "title"] for the qualified-key lookup.
      final List<String> items = StringUtil.split(this.getFullKeyPath(), ".");
      final YAMLFile file = this.getYamlFile();
      key = YAMLUtil.getQualifiedKeyInFile(file, items);
      // Throwing rather than returning null keeps the NotNull contract. Every forwarding method
      // below inherits this failure when the path no longer resolves.
      if (key == null) {
        throw new IllegalStateException("Fake YAML I18n element does not correspond to any real YAML key-value: " +
                                        this.getFullKeyPath() + " in " + file.getVirtualFile().getPath());
      }
      myTarget = new SoftReference<>(key);
    }
    return key;
  }

  @Override
  public boolean canNavigate() {
    return true;
  }

  @Override
  @NotNull
  public Language getLanguage() {
    return YAMLLanguage.INSTANCE;
  }

  @Override
  public String toString() {
    return "Fake YAML I18n: " + this.getFullKeyPath();
  }

  @Override
  public ItemPresentation getPresentation() {
    return new ItemPresentation() {
      @NotNull
      @Override
      public String getPresentableText() {
        final String translation = I18nYAMLAdapter.getTranslation(YamlKeyFakePsiElement.this);
        // Falls back to the plain key text when no translation is found for this element.
        return StringUtil.notNullize(translation, YamlKeyFakePsiElement.this.getKeyText());
      }

      @NotNull
      @Override
      public String getLocationString() {
        return "[" + myFile.getName() + "]";
      }

      @Nullable
      @Override
      public Icon getIcon(boolean b) {
        return YAMLKeyValueImpl.YAML_KEY_ICON;
      }
    };
  }

  @Override
  public boolean isEquivalentTo(PsiElement another) {
    if (this == another) return true;
    // Another fake element counts as equivalent only under equals, so it must match this element's
    // file, path, key text and stamp.
    if (another instanceof YamlKeyFakePsiElement) return equals(another);
    if (another instanceof YAMLKeyValue) {
      // Compares against the real key, which resolves this element and can throw if the path is
      // gone.
      return this.getNavigationElement().isEquivalentTo(another.getNavigationElement());
    }
    return false;
  }

  @Override
  public Icon getIcon(boolean open) {
    return YAMLKeyValueImpl.YAML_KEY_ICON;
  }

  @Override
  @Contract(value = "null -> false", pure = true)
  public boolean equals(@Nullable Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    YamlKeyFakePsiElement element = (YamlKeyFakePsiElement)o;
    // Including the stamp means two elements for the same key, created before and after an edit,
    // are neither equal nor hashed alike.
    return myFileStamp == element.myFileStamp &&
           Objects.equals(myFile, element.myFile) &&
           Objects.equals(myFullKeyPath, element.myFullKeyPath) &&
           Objects.equals(myKeyText, element.myKeyText);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myFile, myFullKeyPath, myKeyText, myFileStamp);
  }

  @Override
  public TextRange getTextRange() {
    // The range, offset, text and node methods from here on all delegate to the resolved key
    // value.
    return this.getNavigationElement().getTextRange();
  }

  @Override
  public int getStartOffsetInParent() {
    return this.getNavigationElement().getStartOffsetInParent();
  }

  @Override
  public int getTextLength() {
    return this.getNavigationElement().getTextLength();
  }

  @Override
  public PsiElement findElementAt(int offset) {
    return this.getNavigationElement().findElementAt(offset);
  }

  @Override
  public int getTextOffset() {
    return this.getNavigationElement().getTextOffset();
  }

  @NonNls
  @Override
  public String getText() {
    return this.getNavigationElement().getText();
  }

  @Override
  @NotNull
  public char[] textToCharArray() {
    return this.getNavigationElement().textToCharArray();
  }

  @Override
  public boolean textContains(char c) {
    return this.getNavigationElement().textContains(c);
  }

  @Override
  public ASTNode getNode() {
    return this.getNavigationElement().getNode();
  }


}
