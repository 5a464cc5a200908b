# Class methods, comments, safe navigation and conditions, for code insight.
module Store
  class Crate
    def self.make_one
      new
    end

    # Packs items into the crate.
    #
    # @param items [Array, nil] what goes in
    # @return [Integer] how many went in
    def pack(items)
      count = items&.size.to_i
      note = <<~EOS
        packed #{count}
      EOS
      if (count > 1)
        puts note
      end
      return 0 if !(count && note)
      count
    end
  end
end

crate = Store::Crate.new
crate.pack([1, 2])
Store::Crate.make_one.pack(nil)
