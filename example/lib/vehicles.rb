# A class and its subclass, for the member refactorings, the Generate actions and the formatter.
class Vehicle
  def wheels
    4
  end
end

class Car < Vehicle
  def initialize(make, seats)
    @make = make
    @seats = seats
  end

  def honk
    "beep"
  end

  def size
    kind = @seats > 4 ? "big" : "small"
    kind
  end
end

puts Car.new("VW", 5).honk
