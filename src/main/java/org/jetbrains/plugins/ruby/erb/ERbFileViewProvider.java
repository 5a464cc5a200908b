/*
 * Builds the parallel PSI trees that one ERB document is parsed into: the ERB base tree, a Ruby
 * tree and a tree for the surrounding data language. The data language comes from the file name
 * and is cached with the rest of the language set on the first call to getLanguages. createFile
 * then makes one PSI file per language. The data-language file gets the TEMPLATE_DATA content type
 * so that its parser sees only the non-ERB text.
 */
package org.jetbrains.plugins.ruby.erb;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.LanguageSubstitutors;
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.templateLanguages.TemplateLanguage;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.ILightStubFileElementType;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.erb.psi.impl.ERbRubyFileImpl;
import org.jetbrains.plugins.ruby.erb.ruby.ERbRubyLanguage;
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage;

public class ERbFileViewProvider extends MultiplePsiFilesPerDocumentFileViewProvider implements
    TemplateLanguageFileViewProvider {

  private static final Logger LOG = Logger.getInstance(ERbFileViewProvider.class);

  /**
   * Null until getLanguages first runs, then returned as is on each later call.
   */
  private Set<Language> myViews = null;

  public ERbFileViewProvider(PsiManager manager, VirtualFile virtualFile, boolean physical) {
    super(manager, virtualFile, physical);
  }

  @NotNull
  @Override
  public Language getBaseLanguage() {
    return ERbLanguage.RHTML;
  }

  @NotNull
  @Override
  public Language getTemplateDataLanguage() {
    // For "index.html.erb", dropping the 4-character ".erb" gives "index.html", and the text after
    // the last dot, "html", picks the language. A name with no dot left, such as "show.erb"
    // becoming "show", falls through to HTML.
    final String templateFileName = getVirtualFile().getName();
    final String name0;
    if (templateFileName.endsWith(".erb")) {
      name0 = templateFileName.substring(0, templateFileName.length() - 4);
    } else {
      name0 = templateFileName;
    }
    final int idx = name0.lastIndexOf('.');
    if (idx >= 0) {
      final Language language = getLanguageByExtension(name0.substring(idx + 1));
      // A template language found here is not used as the data language, and the HTML default
      // below applies instead.
      if (!(language instanceof TemplateLanguage)) {
        // A language with no parser definition cannot build the data tree, so plain text is used
        // and a warning is logged.
        if (LanguageParserDefinitions.INSTANCE.forLanguage(language) != null)
          return language;
        else {
          LOG.warn("No parser definition found for [" + language + "], in file " + templateFileName + " falling back to plain text");
          return PlainTextLanguage.INSTANCE;
        }
      }
    }

    return HTMLLanguage.INSTANCE;
  }

  /**
   * Returns HTML for an unknown extension or one whose file type has no language.
   */
  private Language getLanguageByExtension(@NotNull final String ext) {
    FileType fileType = FileTypeManager.getInstance().getFileTypeByExtension(ext);
    if (!(fileType instanceof LanguageFileType)) {
      return HTMLLanguage.INSTANCE;
    }
    final Language language = ((LanguageFileType) fileType).getLanguage();
    if (language instanceof RubyLanguage)
      return ERbRubyLanguage.INSTANCE;
    else if ("plist".equalsIgnoreCase(ext))    // plist files are treated as XML
      return XMLLanguage.INSTANCE;
    else {
      // Other languages go through the registered substitutors for this file. A result of RHTML is
      // rejected, and the original language is kept instead, or HTML if that is RHTML too, so this
      // method never returns the ERB language.
      final Language substituteLang = LanguageSubstitutors.getInstance().substituteLanguage(language, getVirtualFile(), getManager().getProject());
      if (substituteLang != ERbLanguage.RHTML)
        return substituteLang;
      return (language == ERbLanguage.RHTML ? HTMLLanguage.INSTANCE : language);
    }
  }

  @NotNull
  @Override
  public Set<Language> getLanguages() {
    if (myViews != null) return myViews;

    // Because this is a set, a data language equal to one of the first two entries adds no third
    // view.
    final Set<Language> languages = new HashSet<>(4);
    languages.add(ERbLanguage.RHTML);
    languages.add(RubyLanguage.INSTANCE);
    languages.add(getTemplateDataLanguage());

    return myViews = languages;
  }

  @NotNull
  @Override
  protected MultiplePsiFilesPerDocumentFileViewProvider cloneInner(@NotNull VirtualFile virtualFile) {
    return new ERbFileViewProvider(getManager(), virtualFile, false);
  }

  @Override
  public boolean supportsIncrementalReparse(@NotNull Language rootLanguage) {
    // Incremental reparse is turned off for every language tree of the file.
    return false;
  }

  @Override
  protected PsiFile createFile(@NotNull Language lang) {
    if (lang == RubyLanguage.INSTANCE) {
      return new ERbRubyFileImpl(this);
    }
    else if (lang == getTemplateDataLanguage()) {
      final ParserDefinition parserDefinition = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
      final PsiFileImpl templateFile = (PsiFileImpl) parserDefinition.createFile(this);
      final IElementType tokenType = templateFile.getContentElementType();
      if (tokenType instanceof ILightStubFileElementType) {
        // light stub element types keep their own content type
      }
      else {
        // With TEMPLATE_DATA as its content type, the data-language file parses only the template
        // text collected around ERB fragments. A light stub type is left as it is.
        templateFile.setContentElementType(ERbElementTypes.TEMPLATE_DATA);
      }
      return templateFile;
    }
    else if (lang == ERbLanguage.RHTML) {
      final ParserDefinition parserDefinition = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
      assert parserDefinition != null;
      return parserDefinition.createFile(this);
    }
    // Any language outside the three views gets no file.
    return null;
  }

  @NotNull
  public PsiFile getStubBindingRoot() {
    final PsiFile psi = getPsi(RubyLanguage.INSTANCE);
    assert psi != null;
    return psi;
  }
}
