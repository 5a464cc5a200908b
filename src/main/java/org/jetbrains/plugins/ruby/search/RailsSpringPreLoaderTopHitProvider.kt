/*
 * Adds the Rails Spring preloader toggle to project options search, bound by field name.
 */
package org.jetbrains.plugins.ruby.search

import org.jetbrains.plugins.ruby.RBundle

class RailsSpringPreLoaderTopHitProvider :
        RubySpringPreLoaderTopHitProvider(RBundle.message("spring.rails.pre.loader.option"), "RAILS_SPRING_PRE_LOADER_OPTION")
