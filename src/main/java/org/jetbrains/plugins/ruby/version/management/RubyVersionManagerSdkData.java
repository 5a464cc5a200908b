/*
 * Holds per-SDK version-manager settings and stores them as XML. save writes a VERSION_MANAGER
 * child that carries the handler id, followed by the subclass's serialized fields. load reads that
 * child, finds the handler with the matching id, and deserializes into a fresh instance from that
 * handler. If the child is absent, the legacy loader is tried instead, and any failure falls back
 * to system-manager data. The from helpers pull this data out of an SDK's Ruby additional data,
 * and the self-typed Data parameter lets copy and loadData return the concrete subclass.
 */
package org.jetbrains.plugins.ruby.version.management;

import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.projectRoots.Sdk;
import com.intellij.openapi.projectRoots.SdkAdditionalData;
import com.intellij.util.xmlb.XmlSerializer;

import java.util.Objects;

import org.jdom.Element;
import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.sdk.RubySdkAdditionalData;
import org.jetbrains.plugins.ruby.version.management.system.RubySystemData;
import org.jetbrains.plugins.ruby.version.management.system.RubySystemVersionManagerHandler;

public abstract class RubyVersionManagerSdkData<Data extends RubyVersionManagerSdkData<Data>> {

  private static final Logger LOG = Logger.getInstance(RubyVersionManagerSdkData.class);

  @NonNls
  private static final String VERSION_MANAGER_KEY = "VERSION_MANAGER";
  @NonNls
  private static final String ID_KEY = "ID";

  @NotNull
  private final RubyVersionManagerHandler<Data> myHandler;

  public RubyVersionManagerSdkData(@NotNull final RubyVersionManagerHandler<Data> handler) {
    myHandler = handler;
  }

  @NotNull
  public final Data copy() {
    // Creates an empty instance through the same handler and lets the subclass copy its fields
    // into it, so the result has the concrete type Data.
    return copyTo(getHandler().createAdditionalData());
  }

  @NotNull
  protected abstract Data copyTo(@NotNull Data target);

  @NotNull
  public final RubyVersionManagerHandler<Data> getHandler() {
    return myHandler;
  }

  @NotNull
  public String getRemoteSdkNameSuffix() {
    return "";
  }

  public final void save(@NotNull Element rootElement) {
    final Element managerElement = new Element(VERSION_MANAGER_KEY);
    managerElement.setAttribute(ID_KEY, getHandler().getId());
    rootElement.addContent(managerElement);

    // The id attribute is written before the data so that doLoad can pick the handler before
    // deserializing, and saveData writes into the new child rather than into rootElement.
    saveData(managerElement);
  }

  protected void saveData(@NotNull Element rootElement) {
    // Reflects over this object's fields, so subclass fields annotated with @Tag end up inside the
    // manager element.
    XmlSerializer.serializeInto(this, rootElement);
  }

  @NotNull
  protected Data loadData(@NotNull Element rootElement) {
    // Fills this instance in place, and self() then returns it typed as Data.
    XmlSerializer.deserializeInto(this, rootElement);
    return self();
  }

  public abstract boolean areGemsUserLocal();

  @NotNull
  protected abstract Data self();

  @NotNull
  public abstract String getPresentableText();

  @NotNull
  public static RubyVersionManagerSdkData load(@NotNull Element rootElement, @NotNull String interpreterPath) {
    final RubyVersionManagerSdkData data = doLoad(rootElement, interpreterPath);
    if (data != null) return data;

    // Reached when the id attribute is missing, when no handler matches the id, or when the legacy
    // loader returns null.
    LOG.warn("Unable to read version manager information from: " + rootElement.getText() + "; falling back to system manager");

    return RubySystemVersionManagerHandler.getInstance().createAdditionalData();
  }

  @Nullable
  private static RubyVersionManagerSdkData doLoad(@NotNull Element rootElement, @NotNull String interpreterPath) {
    final Element managerElement = rootElement.getChild(VERSION_MANAGER_KEY);
    if (managerElement != null) {
      final String id = managerElement.getAttributeValue(ID_KEY);
      // Without an id no handler can be chosen, so null sends load to its system-manager fallback.
      if (id == null) return null;  // TODO: throw?

      // Raw type, because the handler's Data type is only known once an id has matched.
      final RubyVersionManagerHandler handler = RubyVersionManagerHandler.findHandler(it -> it.getId().equals(id));
      if (handler == null) return null;    // TODO: throw?

      final RubyVersionManagerSdkData data = handler.createAdditionalData();

      return data.loadData(managerElement);
    }
    else {
      // Elements saved without a VERSION_MANAGER child take the legacy path, which also receives
      // the interpreter path.
      return RubyVersionManagerHandler.loadLegacy(rootElement, interpreterPath);
    }
  }

  @Contract(value = "null -> null", pure = true)
  @Nullable
  protected static RubyVersionManagerSdkData from(@Nullable SdkAdditionalData sdkAdditionalData) {
    // Non-empty additional data is cast to RubySdkAdditionalData, which holds the version-manager
    // part.
    return RubySdkAdditionalData.isEmpty(sdkAdditionalData)
           ? null
           : ((RubySdkAdditionalData)sdkAdditionalData).getVersionManagerSdkAdditionalData();
  }

  @Contract(value = "null -> null", pure = true)
  @Nullable
  public static RubyVersionManagerSdkData from(@Nullable Sdk sdk) {
    if (sdk == null) return null;

    return from(sdk.getSdkAdditionalData());
  }

  @Contract(pure = true)
  @NotNull
  public static RubyVersionManagerSdkData notNullFrom(@NotNull Sdk sdk) {
    // Throws NullPointerException whenever from yields null, that is, for SDKs without Ruby data
    // or without a version-manager part.
    return Objects.requireNonNull(from(sdk));
  }
}
