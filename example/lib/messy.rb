module Messy
class Counter
def initialize(start=0)
@count=start
end

      def add(a,b)
    total = a+b*2
if total>10
  @count += 1
        else
@count-=1
 end
  [a,b].each do |x|
puts x
      end
    end
  def safe
 begin
yield
    rescue StandardError => e
  puts e
 end
  end
  end
end
