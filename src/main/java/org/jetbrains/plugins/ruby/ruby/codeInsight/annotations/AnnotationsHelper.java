/*
 * Builds and stores the annotation data kept for a Ruby method: YARD comment data, a Rails
 * deprecation flag and a Sorbet signature. createFromPsi gathers all three from the method's PSI
 * and wraps them in a MethodAnnotationDataImpl. The YARD part is assembled from the parsed tags
 * and the comment text, and each overload directive is turned into its own nested YARD data by the
 * same builder. serialize and deserialize write and read stub streams in a fixed order (YARD
 * block, flag, nullable signature), and serializeYARD/deserializeYARD share a second fixed field
 * order, so each writer must change together with its reader.
 */
package org.jetbrains.plugins.ruby.ruby.codeInsight.annotations;

import com.intellij.openapi.util.io.DataInputOutputUtilRt;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.io.DataInputOutputUtil;

import java.io.IOException;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.rdoc.RDocTokenTypes;
import org.jetbrains.plugins.ruby.rdoc.yard.YARDTag;
import org.jetbrains.plugins.ruby.rdoc.yard.psi.RangeInDocumentFakePsiElement;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDOptionTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDOverloadDirective;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDParamTag;
import org.jetbrains.plugins.ruby.rdoc.yard.tags.YARDYieldparamTag;
import org.jetbrains.plugins.ruby.ruby.codeInsight.signature.ROverloadSyntheticSignature;
import org.jetbrains.plugins.ruby.ruby.codeInsight.signature.ROverloadSyntheticSignatureImpl;
import org.jetbrains.plugins.ruby.ruby.codeInsight.signature.RSignature;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.RubyCommentsHelper;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableType;
import org.jetbrains.plugins.ruby.ruby.codeInsight.types.serializable.SerializableTypeUtil;
import org.jetbrains.plugins.ruby.ruby.lang.documentation.RubyCommentsUtil;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.OptionInfo;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.blocks.RBodyStatementImpl;
import org.jetbrains.plugins.ruby.ruby.lang.psi.impl.controlStructures.methods.RMethodBase;
import org.jetbrains.plugins.ruby.sorbet.SorbetSigParser;

public final class AnnotationsHelper {
    private AnnotationsHelper() {}

    /**
     * The YARD part is null when the method has no comment text, and the signature is null when no
     * preceding RPsiElement sibling exists.
     */
    @NotNull
    public static MethodAnnotationData createFromPsi(@NotNull RMethod psi) {
        final YARDMethodData yardMethodData = createYARDDataFromPsi(psi);
        final RSignature sorbetSignature = findSorbetSignature(psi);
        final boolean railsDeprecation = findRailsDeprecationFromPsi(psi);
        return createAnnotationData(yardMethodData, railsDeprecation, sorbetSignature);
    }

    @NotNull
    public static MethodAnnotationData createAnnotationData(@Nullable final YARDMethodData yardMethodData,
                                                            final boolean railsDeprecation,
                                                            @Nullable final RSignature sorbetSignature) {
        return new MethodAnnotationDataImpl(yardMethodData, railsDeprecation, sorbetSignature);
    }

    /**
     * Convenience overload for callers with no Rails information; the deprecation flag is always
     * false.
     */
    @NotNull
    public static MethodAnnotationData createAnnotationData(@Nullable final YARDMethodData yardMethodData,
                                                            @Nullable final RSignature sorbetSignature) {
        return createAnnotationData(yardMethodData, false, sorbetSignature);
    }

    public static void serialize(@NotNull MethodAnnotationData annotationData,
                                 @NotNull StubOutputStream dataStream) throws IOException {
        // Only the Impl class is accepted, because deserialize always rebuilds that class;
        // anything else fails before a byte is written.
        if (!(annotationData instanceof MethodAnnotationDataImpl)) {
            throw new IllegalArgumentException("Can't serialize anything other than MethodAnnotationDataImpl");
        }
        AnnotationsHelper.serializeYARD(annotationData.getYARDMethodData(), dataStream);
        dataStream.writeBoolean(annotationData.getRailsDeprecationValue());
        // writeNullable adds a presence marker before the signature, which readNullable in
        // deserialize consumes.
        DataInputOutputUtil.writeNullable(dataStream, annotationData.getSorbetSignature(), s -> SerializableTypeUtil.serializeSignature(dataStream, s));
    }

    @NotNull
    public static MethodAnnotationData deserialize(@NotNull StubElement parentStub,
                                         @NotNull StubInputStream dataStream) throws IOException {
        // Java evaluates constructor arguments left to right, so the reads here happen in the same
        // order serialize wrote them.
        return new MethodAnnotationDataImpl(
                deserializeYARD(parentStub, dataStream),
                dataStream.readBoolean(),
                DataInputOutputUtil.readNullable(dataStream, () -> SerializableTypeUtil.deserializeSignature(dataStream)));
    }

   @Nullable
   private static YARDMethodData createYARDDataFromPsi(@NotNull RMethod psi) {
       psi.getStructureElements();
       final String commentsText = RubyCommentsUtil.getPsiHelpWithoutLeadingSharps(psi);
       // Without comment text there is no YARD data at all, even if the method has YARD tags.
       if (commentsText == null) return null;
       final List<YARDTag> yardTags = psi.getYARDTags();
        return createYARDDataFromYardTagsAndPsiHelp(yardTags, commentsText);
    }

    @NotNull
    public static YARDMethodData createYARDDataFromYardTagsAndPsiHelp(final List<YARDTag> yardTags, final String psiHelp) {
        return new YARDMethodDataImpl(
                psiHelp,
                getYARDParamTypes(yardTags),
                getCommentReturnType(yardTags, psiHelp),
                findDeprecationInYARD(psiHelp),
                getOptionInfos(yardTags),
                getYieldParamInfo(yardTags),
                getROverloadSyntheticSignatures(yardTags)
        );
    }

    private static List<RSignature.TypedArgument> getYARDParamTypes(@NotNull final List<YARDTag> yardTags) {
        return yardTags.stream()
                .filter(p -> p instanceof YARDParamTag)
                .map(p -> new RSignature.TypedArgument(((YARDParamTag)p).getName(), ((YARDParamTag)p).getType()))
                .collect(Collectors.toList());
    }

    @NotNull
    private static SerializableType getCommentReturnType(@NotNull final List<YARDTag> yardTags, @NotNull final String helpWithoutSharps) {
        final SerializableType yardType = RubyCommentsHelper.getYARDReturnType(yardTags);
        // The comment-text parse runs only when the tag-based type is the EMPTY instance; the
        // check is by reference, not equals.
        return yardType != SerializableTypeUtil.EMPTY ? yardType : RubyCommentsHelper.extractReturnTypeFromComment(helpWithoutSharps, false);
    }

    @NotNull
    public static List<SerializableType> getYieldParamInfo(@NotNull List<YARDTag> tags) {

        // Only the types of yieldparam tags are kept, in tag order; their names are dropped.
        return tags.stream().filter(it -> it instanceof YARDYieldparamTag).map(it -> ((YARDYieldparamTag) it).getType()).collect(Collectors.toList());
    }

    @NotNull
    public static List<ROverloadSyntheticSignature> getROverloadSyntheticSignatures(@NotNull List<YARDTag> tags) {

        // Each overload gets its arguments plus nested YARD data built from its child tags, so
        // nested overloads inside an overload are handled by the same recursion.
        return tags.stream().filter(it -> it instanceof YARDOverloadDirective)
                .map(it -> new ROverloadSyntheticSignatureImpl(((YARDOverloadDirective) it).getArguments().getArgumentInfos(),
                                                               AnnotationsHelper.createYARDDataFromYardTagsAndPsiHelp(((YARDOverloadDirective) it).getChildTags(), "")))
                .collect(Collectors.toList());
    }

    private static boolean findDeprecationInYARD(@NotNull String commentsText) {
        // A line counts only if it begins exactly with the DEPRECATED token text, so a line with
        // anything before it, such as indentation, does not mark the method.
        return Stream.of(StringUtil.splitByLines(commentsText)).anyMatch(s -> s.startsWith(RDocTokenTypes.DEPRECATED.toString()));
    }

    @NotNull
    private static List<OptionInfo> getOptionInfos(@NotNull final List<YARDTag> yardTags) {
        // Option tags with no PSI element are dropped, so every OptionInfo kept here has an
        // element for serializeYARDOptionInfo to write.
        return StreamEx.of(yardTags).select(YARDOptionTag.class)
                .filter(tag -> tag.getPsiElement() != null)
                    .map(tag -> new OptionInfo(tag.getName(), tag.getOptionName(), tag.getPsiElement(), tag.isRequired()))
                .collect(Collectors.toList());
    }

    private static boolean findRailsDeprecationFromPsi(@NotNull RMethod psi) {
        // True only when the body text starts with this exact call; a leading comment or another
        // statement first gives false. The casts assume the RMethodBase and RBodyStatementImpl
        // implementations.
        return StringUtil.startsWith(((RBodyStatementImpl) ((RMethodBase) psi).getBody()).getChars(), "ActiveSupport::Deprecation.warn");
    }

    private static RSignature findSorbetSignature(@NotNull RMethod psi) {
        // The nearest earlier RPsiElement sibling, such as a sig call just above the def, is
        // handed to the Sorbet parser as is.
        PsiElement prevSibling = PsiTreeUtil.getPrevSiblingOfType(psi, RPsiElement.class);
        return prevSibling != null ? SorbetSigParser.parse(prevSibling) : null;
    }

    public static void serializeYARD(@Nullable final YARDMethodData yardMethodData,
                                     @NotNull final StubOutputStream dataStream) throws IOException {
        // Presence flag; a null value writes only false and nothing else.
        dataStream.writeBoolean(yardMethodData != null);
        if (yardMethodData == null) return;
        //noinspection UnstableApiUsage
        dataStream.writeUTFFast(yardMethodData.getDocumentation());
        dataStream.writeBoolean(yardMethodData.isDeprecated());
        // writeSeq stores the element count first, which readSeq uses to know how many items to
        // read back.
        DataInputOutputUtilRt.writeSeq(dataStream, yardMethodData.getParameterTypes(), (a) -> SerializableTypeUtil.serializeTypedArgument(dataStream, a));
        SerializableTypeUtil.serialize(dataStream, yardMethodData.getReturnType());
        DataInputOutputUtilRt.writeSeq(dataStream, yardMethodData.getOptionInfos(), (p) -> serializeYARDOptionInfo(dataStream, p));
        DataInputOutputUtilRt.writeSeq(dataStream, yardMethodData.getYieldParamTypes(), (serializableType) -> SerializableTypeUtil.serialize(dataStream, serializableType));
        DataInputOutputUtilRt.writeSeq(dataStream, yardMethodData.getOverloads(), (method) -> ROverloadSyntheticSignatureImpl.serialize(dataStream, method));
    }

    @Nullable
    public static YARDMethodData deserializeYARD(@NotNull final StubElement parentStub, @NotNull final StubInputStream dataStream ) throws IOException {
        if (!dataStream.readBoolean()) return null;
        //noinspection UnstableApiUsage
        final String commentsText = dataStream.readUTFFast();
        final boolean isDeprecated = dataStream.readBoolean();
        final List<RSignature.TypedArgument> parameterTypes = DataInputOutputUtilRt.readSeq(dataStream, () -> SerializableTypeUtil.deserializeTypedArgument(dataStream));
        final SerializableType returnType = SerializableTypeUtil.deserialize(dataStream);
        final List<OptionInfo> acceptedArguments = DataInputOutputUtilRt.readSeq(dataStream, () -> deserializeYARDOptionInfo(parentStub, dataStream));
        final List<SerializableType> yieldParamTypes = DataInputOutputUtilRt.readSeq(dataStream, () -> SerializableTypeUtil.deserialize(dataStream));
        // Overloads, like option infos, get parentStub so their stored elements can be rebuilt
        // against the owning stub.
        final List<ROverloadSyntheticSignatureImpl> overloads = DataInputOutputUtilRt.readSeq(dataStream, () -> ROverloadSyntheticSignatureImpl.deserialize(dataStream, parentStub));

        // The constructor takes isDeprecated after returnType, unlike the stream order, so
        // arguments are reordered here deliberately.
        return new YARDMethodDataImpl(commentsText,
                parameterTypes,
                returnType,
                isDeprecated,
                acceptedArguments,
                yieldParamTypes,
                overloads);
    }

    private static void serializeYARDOptionInfo(@NotNull final StubOutputStream dataStream, @NotNull final OptionInfo info) throws IOException {
        // Names go through writeName, and deserializeYARDOptionInfo reads them back with
        // readNameString in the same order: argument name, then option name.
        dataStream.writeName(info.getArgumentName());
        dataStream.writeName(info.getOptionName());
        // The option's element is written by the range helper and later rebuilt relative to the
        // parent stub rather than as live PSI.
        RangeInDocumentFakePsiElement.SERIALIZATION_HELPER.doSerialize(info.getElement(), dataStream);
        dataStream.writeBoolean(info.isRequired());
    }

    @NotNull
    private static OptionInfo deserializeYARDOptionInfo(@NotNull final StubElement parentStub, @NotNull final StubInputStream dataStream) throws IOException {
        // A null name read back makes requireNonNull throw NullPointerException instead of
        // building an OptionInfo with a missing name.
        final String argumentName = Objects.requireNonNull(dataStream.readNameString());
        final String optionName = Objects.requireNonNull(dataStream.readNameString());
        final RangeInDocumentFakePsiElement psiElement = RangeInDocumentFakePsiElement.SERIALIZATION_HELPER.doDeSerialize(parentStub, dataStream);
        final boolean required = dataStream.readBoolean();
        return new OptionInfo(argumentName, optionName, psiElement, required);
    }
}
