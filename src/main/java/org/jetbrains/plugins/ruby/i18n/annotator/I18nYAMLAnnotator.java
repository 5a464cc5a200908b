/*
 * Reports structural problems in YAML locale files: more than one YAML document, a top-level value
 * that is not a mapping, extra root keys, and a root key that does not appear in the file name.
 * The annotator passes only locale files to a recursive visitor. The visitor counts documents as
 * it descends and checks each document's top-level mapping. After the whole file has been visited,
 * it reports a missing root if it saw no document.
 */
package org.jetbrains.plugins.ruby.i18n.annotator;

import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.RBundle;
import org.jetbrains.plugins.ruby.i18n.I18nProvider;
import org.jetbrains.yaml.psi.YAMLDocument;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLValue;
import org.jetbrains.yaml.psi.YamlRecursivePsiElementVisitor;

public class I18nYAMLAnnotator implements Annotator {

  @Override
  public void annotate(@NotNull final PsiElement psiElement,
                       @NotNull final AnnotationHolder holder) {
    final YAMLFile yamlFile = ObjectUtils.tryCast(psiElement, YAMLFile.class);
    // Elements that are not YAML files, and YAML files that I18nProvider.isLocaleFile rejects, get
    // no annotations.
    if (yamlFile != null && I18nProvider.isLocaleFile(yamlFile)) {
      yamlFile.accept(new MyVisitor(holder));
    }
  }

  /**
   * A new visitor is built for each annotate call, so the file and the document count never carry
   * over between files.
   */
  private static final class MyVisitor extends YamlRecursivePsiElementVisitor {
    private final AnnotationHolder myHolder;
    private PsiFile myFile;
    private int myDocumentCount = 0;

    private MyVisitor(@NotNull final AnnotationHolder holder) {
      myHolder = holder;
    }

    @Override
    public void visitFile(final PsiFile file) {
      // This must be set before super.visitFile, because visitDocument reads the file name during
      // the descent.
      myFile = file;
      super.visitFile(file);
      // This runs after the descent, once every document has been counted, so a file with no
      // document gets one "no root" error on the file itself.
      if (myDocumentCount == 0) {
        myHolder.createErrorAnnotation(file, RBundle.message("annotator.rails.i18n.locale.file.no.root"));
      }
    }

    @Override
    public void visitDocument(@NotNull final YAMLDocument document) {
      super.visitDocument(document);
      // The second and each later document are marked as extra roots at their first leaf.
      ++myDocumentCount;
      if (myDocumentCount > 1) {
        myHolder.createErrorAnnotation(PsiTreeUtil.getDeepestFirst(document),
                                       RBundle.message("annotator.rails.i18n.locale.file.multiple.roots"));
      }
      final YAMLValue topLevelValue = document.getTopLevelValue();
      if (topLevelValue instanceof YAMLMapping) {
        final List<YAMLKeyValue> keyValues = new ArrayList<>(((YAMLMapping)topLevelValue).getKeyValues());
        final YAMLKeyValue rootKeyValue = ContainerUtil.getFirstItem(keyValues);
        // The first key is taken as the locale root; for example, in en.yml a root of "en" passes,
        // but a root of "de" gets a warning because "en.yml" does not contain "de".
        if (rootKeyValue != null && !myFile.getName().contains(rootKeyValue.getKeyText())) {
          myHolder.createWarningAnnotation(PsiTreeUtil.getDeepestFirst(rootKeyValue),
                                           RBundle.message("annotator.rails.i18n.locale.file.name", rootKeyValue.getKeyText()));
        }
        // Every key after the first gets its own error; with top-level keys en and fr, only fr is
        // marked.
        if (keyValues.size() > 1) {
          keyValues.subList(1, keyValues.size()).forEach(keyValue ->
              myHolder.createErrorAnnotation(PsiTreeUtil.getDeepestFirst(keyValue),
                                             RBundle.message("annotator.rails.i18n.locale.file.multiple.roots"))
          );
        }
      } else {
        // A scalar, a sequence or a missing top-level value (where instanceof is false) is
        // reported as having no root.
        myHolder.createErrorAnnotation(PsiTreeUtil.getDeepestFirst(document),
                                       RBundle.message("annotator.rails.i18n.locale.file.no.root"));
      }
    }
  }

}
