// Stand-in for the host platform's com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry.
package com.intellij.psi.impl.source.resolve.reference;

import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.util.ProcessingContext;
import standin.Host;
import standin.PluginXml;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The reference providers that the registered contributors ("psi.referenceContributor") gave, asked
 * for the references of an element whose pattern they accept.
 */
public final class ReferenceProvidersRegistry {
  private static volatile PsiReferenceRegistrar ourRegistrar;
  private static volatile Object ourHost;

  private ReferenceProvidersRegistry() {
  }

  private static PsiReferenceRegistrar registrar() {
    Object host;
    try {
      host = Host.get();
    }
    catch (IllegalStateException e) {
      host = null;
    }
    if (host != ourHost) {
      ourRegistrar = null;
      ourHost = host;
    }
    PsiReferenceRegistrar registrar = ourRegistrar;
    if (registrar == null) {
      synchronized (ReferenceProvidersRegistry.class) {
        registrar = ourRegistrar;
        if (registrar == null) {
          registrar = new PsiReferenceRegistrar();
          try {
            Host current = Host.get();
            for (PluginXml.Entry entry : current.entries("com.intellij.psi.referenceContributor")) {
              ((PsiReferenceContributor)current.instance(entry)).registerReferenceProviders(registrar);
            }
          }
          catch (IllegalStateException ignored) {
          }
          ourRegistrar = registrar;
        }
      }
    }
    return registrar;
  }

  public static PsiReference[] getReferencesFromProviders(PsiElement context) {
    List<PsiReference> result = new ArrayList<>();
    // One registrar serves every language here, and registrations are asked in the order they were
    // added. The platform keeps a registrar for each language and orders providers by priority.
    for (PsiReferenceRegistrar.Registration registration : registrar().getRegistrations()) {
      ProcessingContext processingContext = new ProcessingContext();
      if (registration.pattern.accepts(context, processingContext)) {
        result.addAll(Arrays.asList(registration.provider.getReferencesByElement(context, processingContext)));
      }
    }
    return result.toArray(PsiReference.EMPTY_ARRAY);
  }
}
