/*
 * Lets one EPP document carry two PSI trees: one in the EPP language and one in a template data
 * language picked from the file name. The constructor resolves that second language once, stores
 * it, and fills the language set from it. createFile then builds a tree only for these two
 * languages, using the parser definition the platform has registered for each. The template data
 * tree is tagged with EPP_TEMPLATE_DATA as its content element type.
 */
package com.intellij.lang.puppet.epp;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ParserDefinition;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.puppet.epp.elementTypes.EppElementTypes;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.FileTypes;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.PlainTextLanguage;
import com.intellij.openapi.fileTypes.UnknownFileType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.MultiplePsiFilesPerDocumentFileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.PsiFileImpl;
import com.intellij.psi.templateLanguages.TemplateLanguage;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;

import gnu.trove.THashSet;

import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class EppFileViewProvider extends MultiplePsiFilesPerDocumentFileViewProvider implements TemplateLanguageFileViewProvider
{
	/**
	 * Holds just the base and template data languages, and these never coincide because a template
	 * language is never kept as template data.
	 */
	@NotNull
	private final Set<Language> myRelevantLanguages = new THashSet<>();
	@NotNull
	private final Language myTemplateDataLanguage;

	public EppFileViewProvider(@NotNull PsiManager manager,
							   @NotNull VirtualFile virtualFile,
							   boolean eventSystemEnabled)
	{
		super(manager, virtualFile, eventSystemEnabled);
		// Must be assigned before the add calls below, since getTemplateDataLanguage() only
		// returns this field and would otherwise add null.
		myTemplateDataLanguage = computeTemplateLanguage(virtualFile);
		myRelevantLanguages.add(getBaseLanguage());
		myRelevantLanguages.add(getTemplateDataLanguage());
	}

	@NotNull
	@Override
	protected MultiplePsiFilesPerDocumentFileViewProvider cloneInner(@NotNull VirtualFile fileCopy)
	{
		// The copy gets a new provider with events off, which recomputes its template data
		// language from the copy's file name.
		return new EppFileViewProvider(getManager(), fileCopy, false);
	}

	@NotNull
	public static Language computeTemplateLanguage(@NotNull VirtualFile virtualFile)
	{
		FileType fileType = getTemplateFileType(virtualFile);
		Language language = fileType instanceof LanguageFileType ? ((LanguageFileType) fileType).getLanguage() : PlainTextLanguage.INSTANCE;
		// A file type without a language gives plain text, and any template language is swapped
		// for HTML. So an inner extension mapped to a file type of EppLanguage yields HTML rather
		// than a second EPP tree.
		return language instanceof TemplateLanguage ? HTMLLanguage.INSTANCE : language;
	}

	@Nullable
	private static FileType getTemplateFileType(@Nullable VirtualFile virtualFile)
	{
		final FileTypeManager fileTypeManager = FileTypeManager.getInstance();
		if(virtualFile == null)
		{
			return null;
		}

		//get second-to-last extension
		List<String> nameChunks = StringUtil.split(virtualFile.getName(), ".");
		// Fewer than three chunks means no inner extension: "site.epp" splits into [site, epp] and
		// gives plain text, while "site.html.epp" splits into [site, html, epp] and looks up html.
		if(nameChunks.size() < 3)
		{
			return FileTypes.PLAIN_TEXT;
		}

		final FileType fileType = fileTypeManager.getFileTypeByExtension(nameChunks.get(nameChunks.size() - 2));
		// An extension the file type manager does not know falls back to plain text rather than
		// the unknown type.
		return fileType == UnknownFileType.INSTANCE ? FileTypes.PLAIN_TEXT : fileType;
	}

	@Nullable
	@Override
	protected PsiFile createFile(@NotNull Language lang)
	{
		final boolean isTemplateLanguage = lang == getTemplateDataLanguage();
		// Any language other than EPP or the template data language gets no tree.
		if(lang != getBaseLanguage() && !isTemplateLanguage)
		{
			return null;
		}
		else
		{
			final ParserDefinition parserDefinition = LanguageParserDefinitions.INSTANCE.forLanguage(lang);
			if(parserDefinition != null)
			{
				final PsiFile psifile = parserDefinition.createFile(this);
				// Only the template data tree is retagged, and only when it is a PsiFileImpl. The
				// EPP tree keeps whatever content type its parser definition gives it.
				if(isTemplateLanguage && psifile instanceof PsiFileImpl)
				{
					((PsiFileImpl) psifile).setContentElementType(EppElementTypes.EPP_TEMPLATE_DATA);
				}

				return psifile;
			}
			else
			{
				// No parser definition is registered for this language, so no tree is built.
				return null;
			}
		}
	}

	@NotNull
	@Override
	public Language getBaseLanguage()
	{
		return EppLanguage.INSTANCE;
	}

	@NotNull
	@Override
	public Set<Language> getLanguages()
	{
		return myRelevantLanguages;
	}

	@NotNull
	@Override
	public Language getTemplateDataLanguage()
	{
		return myTemplateDataLanguage;
	}
}
