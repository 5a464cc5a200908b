# Shapes for the plug-in's intentions and refactorings.
class Square
  def initialize(side)
    @side = side
  end

  def area
    @side * @side
  end

  def describe(kind)
    if kind == "short"
      label = "square"
    else
      label = "square of side #{@side}"
    end
    [1, 2].each do |n|
      puts n
    end
    puts "#{label}: #{area}"
  end
end
