/*
 * Does the same as the Rails provider, but for the Rake Spring preloader field.
 */
package org.jetbrains.plugins.ruby.search

import org.jetbrains.plugins.ruby.RBundle

class RakeSpringPreLoaderTopHitProvider :
        RubySpringPreLoaderTopHitProvider(RBundle.message("spring.rake.pre.loader.option"), "RAKE_SPRING_PRE_LOADER_OPTION")
