/*
 * Reuses the Puppet parser definition for EPP files, replacing the lexer, parser, file node type
 * and PSI file class with EPP versions while keeping the rest of Puppet's behaviour.
 */
package com.intellij.lang.puppet.epp;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiParser;
import com.intellij.lang.puppet.EppParser;
import com.intellij.lang.puppet.epp.elementTypes.EppElementTypes;
import com.intellij.lang.puppet.epp.elementTypes.EppTokenSets;
import com.intellij.lang.puppet.epp.lexer.EppLexerAdapter;
import com.intellij.lang.puppet.epp.psi.impl.EppFile;
import com.intellij.lang.puppet.lexer.PuppetTokenTypeSets;
import com.intellij.lang.puppet.psi.PuppetParserDefinition;
import com.intellij.lang.puppet.psi.impl.PsiPuppetBlockImpl;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.project.Project;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.IFileElementType;
import com.intellij.psi.tree.IStubFileElementType;
import com.intellij.psi.tree.TokenSet;

import org.jetbrains.annotations.NotNull;

public class EppParserDefinition extends PuppetParserDefinition
{
	/**
	 * Being a stub file element type lets the EPP tree carry stubs; it is tagged with EppLanguage,
	 * not Puppet.
	 */
	private static final IFileElementType FILE = new IStubFileElementType("EPP_FILE", EppLanguage.INSTANCE);

	@NotNull
	@Override
	public Lexer createLexer(Project project)
	{
		return new EppLexerAdapter(project);
	}

	@Override
	public PsiParser createParser(Project project)
	{
		return new EppParser();
	}

	@Override
	public IFileElementType getFileNodeType()
	{
		return FILE;
	}

	@NotNull
	@Override
	public TokenSet getCommentTokens()
	{
		// Puppet comments, EPP comment-like markers and whole EPP_TEMPLATE_BLOCK elements all
		// count as comments, so the parser builder passes over them as it does comments instead of
		// handing them to the parser.
		return TokenSet.orSet(PuppetTokenTypeSets.COMMENTS, EppTokenSets.COMMENT_LIKE_MARKERS, TokenSet.create(EppElementTypes.EPP_TEMPLATE_BLOCK));
	}

	@Override
	public PsiFile createFile(FileViewProvider viewProvider)
	{
		return new EppFile(viewProvider);
	}

	@NotNull
	@Override
	public PsiElement createElement(ASTNode node)
	{
		// EPP parameter blocks become plain Puppet block PSI; every other node type is left to the
		// Puppet definition.
		if(node.getElementType() == EppElementTypes.EPP_PARAMETERS_BLOCK)
		{
			return new PsiPuppetBlockImpl(node);
		}
		return super.createElement(node);
	}
}
