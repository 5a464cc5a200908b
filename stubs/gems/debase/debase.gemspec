# Stand-in for the debase gem's specification: the Ruby debugger's tracing base, of the stable line that the plug-in's
# debugger pairs with the stable ruby-debug-ide (RubyDebugIdeGemHelper).
Gem::Specification.new do |spec|
  spec.name = 'debase'
  spec.version = '0.2.0'
  spec.summary = "Stand-in for the Ruby debugger's tracing base that the Ruby plug-in's debugger starts"
  spec.authors = ['The Ruby plug-in']
  spec.files = ['lib/debase.rb']
end
