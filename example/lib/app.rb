require_relative 'greeter'

greeter = Greeter.new("world")
puts greeter.greet
