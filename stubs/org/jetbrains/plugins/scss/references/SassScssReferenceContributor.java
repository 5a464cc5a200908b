// Stand-in for the Sass/SCSS plug-in: org.jetbrains.plugins.scss.references.SassScssReferenceContributor.
package org.jetbrains.plugins.scss.references;

public class SassScssReferenceContributor {
}
