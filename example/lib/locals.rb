# Locals, parameters and blocks for resolve, the unused-variable inspection and inline.
label = "total"
puts label

def sum(items, start)
  unused = 0
  total = start
  items.each { |item| total += item; seen = item; puts start }
  puts seen, label
  total * 2
end

def pairs(hash)
  for key, *values in hash
    puts key, values
  end
end

class Tally
  def self.half(count)
    part = count / 2
    puts part
  end
end
