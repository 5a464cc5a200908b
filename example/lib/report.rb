require_relative 'shapes'

square = Square.new(2)
puts square.area
