# A small class for the plug-in to open, highlight, format and resolve.
class Greeter
  attr_reader :name

  def initialize(name)
    @name = name
  end

  def greet(greeting = "Hello")
    "#{greeting}, #{name}!"
  end
end
