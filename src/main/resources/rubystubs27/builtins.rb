# Ruby core classes and modules, written from ruby 3.1.2: methods with their parameters, bodies empty.

class BasicObject
  def !; end
  def !=(arg); end
  def ==(arg); end
  def __id__; end
  def __send__(*args); end
  def equal?(arg); end
  def instance_eval(*args); end
  def instance_exec(*args); end

  private
  def initialize; end
  def method_missing(*args); end
  def singleton_method_added(arg); end
  def singleton_method_removed(arg); end
  def singleton_method_undefined(arg); end
end

module Kernel
  def !~(arg); end
  def <=>(arg); end
  def ===(arg); end
  def =~(arg); end
  def class; end
  def clone(freeze: nil); end
  def define_singleton_method(*args); end
  def display(*args); end
  def dup; end
  def enum_for(*args); end
  def eql?(arg); end
  def extend(*args); end
  def freeze; end
  def frozen?; end
  def hash; end
  def inspect; end
  def instance_of?(arg); end
  def instance_variable_defined?(arg); end
  def instance_variable_get(arg); end
  def instance_variable_set(arg1, arg2); end
  def instance_variables; end
  def is_a?(arg); end
  def itself; end
  def kind_of?(arg); end
  def method(arg); end
  def methods(*args); end
  def nil?; end
  def object_id; end
  def private_methods(*args); end
  def protected_methods(*args); end
  def public_method(arg); end
  def public_methods(*args); end
  def public_send(*args); end
  def remove_instance_variable(arg); end
  def respond_to?(*args); end
  def send(*args); end
  def singleton_class; end
  def singleton_method(arg); end
  def singleton_methods(*args); end
  def taint; end
  def tainted?; end
  def tap; end
  def then; end
  def to_enum(*args); end
  def to_s; end
  def trust; end
  def untaint; end
  def untrust; end
  def untrusted?; end
  def yield_self; end

  private
  def Array(arg); end
  def Complex(*args); end
  def Float(arg, exception: nil); end
  def Hash(arg); end
  def Integer(*args); end
  def Rational(*args); end
  def String(arg); end
  def __callee__; end
  def __dir__; end
  def __method__; end
  def abort(*args); end
  def at_exit; end
  def autoload(arg1, arg2); end
  def autoload?(*args); end
  def binding; end
  def block_given?; end
  def caller(*args); end
  def caller_locations(*args); end
  def catch(*args); end
  def eval(*args); end
  def exec(*args); end
  def exit(*args); end
  def exit!(*args); end
  def fail(*args); end
  def fork; end
  def format(*args); end
  def gets(*args); end
  def global_variables; end
  def initialize_clone(*args); end
  def initialize_copy(arg); end
  def initialize_dup(arg); end
  def iterator?; end
  def lambda; end
  def load(*args); end
  def local_variables; end
  def loop; end
  def open(*args); end
  def p(*args); end
  def pp(*objs); end
  def print(*args); end
  def printf(*args); end
  def proc; end
  def putc(arg); end
  def puts(*args); end
  def raise(*args); end
  def rand(*args); end
  def readline(*args); end
  def readlines(*args); end
  def require(arg); end
  def require_relative(arg); end
  def respond_to_missing?(arg1, arg2); end
  def select(*args); end
  def set_trace_func(arg); end
  def sleep(*args); end
  def spawn(*args); end
  def sprintf(*args); end
  def srand(*args); end
  def syscall(*args); end
  def system(*args); end
  def test(*args); end
  def throw(*args); end
  def trace_var(*args); end
  def trap(*args); end
  def untrace_var(*args); end
  def warn(*msgs, uplevel: nil, category: nil); end
end

class Object < BasicObject
  include Kernel
end

class Module
  def self.constants(*args); end
  def self.nesting; end
  def self.used_modules; end
  def <(arg); end
  def <=(arg); end
  def <=>(arg); end
  def ==(arg); end
  def ===(arg); end
  def >(arg); end
  def >=(arg); end
  def alias_method(arg1, arg2); end
  def ancestors; end
  def attr(*args); end
  def attr_accessor(*args); end
  def attr_reader(*args); end
  def attr_writer(*args); end
  def autoload(arg1, arg2); end
  def autoload?(*args); end
  def class_eval(*args); end
  def class_exec(*args); end
  def class_variable_defined?(arg); end
  def class_variable_get(arg); end
  def class_variable_set(arg1, arg2); end
  def class_variables(*args); end
  def const_defined?(*args); end
  def const_get(*args); end
  def const_missing(arg); end
  def const_set(arg1, arg2); end
  def const_source_location(*args); end
  def constants(*args); end
  def define_method(*args); end
  def deprecate_constant(*args); end
  def freeze; end
  def include(*args); end
  def include?(arg); end
  def included_modules; end
  def inspect; end
  def instance_method(arg); end
  def instance_methods(*args); end
  def method_defined?(*args); end
  def module_eval(*args); end
  def module_exec(*args); end
  def name; end
  def prepend(*args); end
  def private_class_method(*args); end
  def private_constant(*args); end
  def private_instance_methods(*args); end
  def private_method_defined?(*args); end
  def protected_instance_methods(*args); end
  def protected_method_defined?(*args); end
  def public_class_method(*args); end
  def public_constant(*args); end
  def public_instance_method(arg); end
  def public_instance_methods(*args); end
  def public_method_defined?(*args); end
  def remove_class_variable(arg); end
  def remove_method(*args); end
  def singleton_class?; end
  def to_s; end
  def undef_method(*args); end

  private
  def append_features(arg); end
  def extend_object(arg); end
  def extended(arg); end
  def included(arg); end
  def initialize; end
  def initialize_clone(*args); end
  def initialize_copy(arg); end
  def method_added(arg); end
  def method_removed(arg); end
  def method_undefined(arg); end
  def module_function(*args); end
  def prepend_features(arg); end
  def prepended(arg); end
  def private(*args); end
  def protected(*args); end
  def public(*args); end
  def refine(arg); end
  def remove_const(arg); end
  def ruby2_keywords(*args); end
  def using(arg); end
end

class Class < Module
  def self.allocate; end
  def allocate; end
  def new(*args); end
  def subclasses; end
  def superclass; end

  private
  def inherited(arg); end
  def initialize(*args); end
end

module Comparable
  def <(arg); end
  def <=(arg); end
  def ==(arg); end
  def >(arg); end
  def >=(arg); end
  def between?(arg1, arg2); end
  def clamp(*args); end
end

module Enumerable
  def all?(*args); end
  def any?(*args); end
  def chain(*args); end
  def chunk; end
  def chunk_while; end
  def collect; end
  def collect_concat; end
  def compact; end
  def count(*args); end
  def cycle(*args); end
  def detect(*args); end
  def drop(arg); end
  def drop_while; end
  def each_cons(arg); end
  def each_entry(*args); end
  def each_slice(arg); end
  def each_with_index(*args); end
  def each_with_object(arg); end
  def entries(*args); end
  def filter; end
  def filter_map; end
  def find(*args); end
  def find_all; end
  def find_index(*args); end
  def first(*args); end
  def flat_map; end
  def grep(arg); end
  def grep_v(arg); end
  def group_by; end
  def include?(arg); end
  def inject(*args); end
  def lazy; end
  def map; end
  def max(*args); end
  def max_by(*args); end
  def member?(arg); end
  def min(*args); end
  def min_by(*args); end
  def minmax; end
  def minmax_by; end
  def none?(*args); end
  def one?(*args); end
  def partition; end
  def reduce(*args); end
  def reject; end
  def reverse_each(*args); end
  def select; end
  def slice_after(*args); end
  def slice_before(*args); end
  def slice_when; end
  def sort; end
  def sort_by; end
  def sum(*args); end
  def take(arg); end
  def take_while; end
  def tally(*args); end
  def to_a(*args); end
  def to_h(*args); end
  def uniq; end
  def zip(*args); end
end

class Numeric
  include Comparable
  def %(arg); end
  def +@; end
  def -@; end
  def <=>(arg); end
  def abs; end
  def abs2; end
  def angle; end
  def arg; end
  def ceil(*args); end
  def clone(*args); end
  def coerce(arg); end
  def conj; end
  def conjugate; end
  def denominator; end
  def div(arg); end
  def divmod(arg); end
  def dup; end
  def eql?(arg); end
  def fdiv(arg); end
  def finite?; end
  def floor(*args); end
  def i; end
  def imag; end
  def imaginary; end
  def infinite?; end
  def integer?; end
  def magnitude; end
  def modulo(arg); end
  def negative?; end
  def nonzero?; end
  def numerator; end
  def phase; end
  def polar; end
  def positive?; end
  def quo(arg); end
  def real; end
  def real?; end
  def rect; end
  def rectangular; end
  def remainder(arg); end
  def round(*args); end
  def singleton_method_added(arg); end
  def step(*args); end
  def to_c; end
  def to_int; end
  def truncate(*args); end
  def zero?; end
end

class Integer < Numeric
  def self.sqrt(arg); end
  def self.try_convert(arg); end
  def %(arg); end
  def &(arg); end
  def *(arg); end
  def **(arg); end
  def +(arg); end
  def -(arg); end
  def -@; end
  def /(arg); end
  def <(arg); end
  def <<(arg); end
  def <=(arg); end
  def <=>(arg); end
  def ==(arg); end
  def ===(arg); end
  def >(arg); end
  def >=(arg); end
  def >>(arg); end
  def [](*args); end
  def ^(arg); end
  def abs; end
  def allbits?(arg); end
  def anybits?(arg); end
  def bit_length; end
  def ceil(*args); end
  def chr(*args); end
  def coerce(arg); end
  def denominator; end
  def digits(*args); end
  def div(arg); end
  def divmod(arg); end
  def downto(arg); end
  def even?; end
  def fdiv(arg); end
  def floor(*args); end
  def gcd(arg); end
  def gcdlcm(arg); end
  def inspect(*args); end
  def integer?; end
  def lcm(arg); end
  def magnitude; end
  def modulo(arg); end
  def next; end
  def nobits?(arg); end
  def numerator; end
  def odd?; end
  def ord; end
  def pow(*args); end
  def pred; end
  def rationalize(*args); end
  def remainder(arg); end
  def round(*args); end
  def size; end
  def succ; end
  def times; end
  def to_f; end
  def to_i; end
  def to_int; end
  def to_r; end
  def to_s(*args); end
  def truncate(*args); end
  def upto(arg); end
  def zero?; end
  def |(arg); end
  def ~; end
end

class Float < Numeric
  def %(arg); end
  def *(arg); end
  def **(arg); end
  def +(arg); end
  def -(arg); end
  def -@; end
  def /(arg); end
  def <(arg); end
  def <=(arg); end
  def <=>(arg); end
  def ==(arg); end
  def ===(arg); end
  def >(arg); end
  def >=(arg); end
  def abs; end
  def angle; end
  def arg; end
  def ceil(*args); end
  def coerce(arg); end
  def denominator; end
  def divmod(arg); end
  def eql?(arg); end
  def fdiv(arg); end
  def finite?; end
  def floor(*args); end
  def hash; end
  def infinite?; end
  def inspect; end
  def magnitude; end
  def modulo(arg); end
  def nan?; end
  def negative?; end
  def next_float; end
  def numerator; end
  def phase; end
  def positive?; end
  def prev_float; end
  def quo(arg); end
  def rationalize(*args); end
  def round(*args); end
  def to_f; end
  def to_i; end
  def to_int; end
  def to_r; end
  def to_s; end
  def truncate(*args); end
  def zero?; end
end

class String
  include Comparable
  def self.try_convert(arg); end
  def %(arg); end
  def *(arg); end
  def +(arg); end
  def +@; end
  def -@; end
  def <<(arg); end
  def <=>(arg); end
  def ==(arg); end
  def ===(arg); end
  def =~(arg); end
  def [](*args); end
  def []=(*args); end
  def ascii_only?; end
  def b; end
  def bytes; end
  def bytesize; end
  def byteslice(*args); end
  def capitalize(*args); end
  def capitalize!(*args); end
  def casecmp(arg); end
  def casecmp?(arg); end
  def center(*args); end
  def chars; end
  def chomp(*args); end
  def chomp!(*args); end
  def chop; end
  def chop!; end
  def chr; end
  def clear; end
  def codepoints; end
  def concat(*args); end
  def count(*args); end
  def crypt(arg); end
  def delete(*args); end
  def delete!(*args); end
  def delete_prefix(arg); end
  def delete_prefix!(arg); end
  def delete_suffix(arg); end
  def delete_suffix!(arg); end
  def downcase(*args); end
  def downcase!(*args); end
  def dump; end
  def each_byte; end
  def each_char; end
  def each_codepoint; end
  def each_grapheme_cluster; end
  def each_line(*args); end
  def empty?; end
  def encode(*args); end
  def encode!(*args); end
  def encoding; end
  def end_with?(*args); end
  def eql?(arg); end
  def force_encoding(arg); end
  def freeze; end
  def getbyte(arg); end
  def grapheme_clusters; end
  def gsub(*args); end
  def gsub!(*args); end
  def hash; end
  def hex; end
  def include?(arg); end
  def index(*args); end
  def insert(arg1, arg2); end
  def inspect; end
  def intern; end
  def length; end
  def lines(*args); end
  def ljust(*args); end
  def lstrip; end
  def lstrip!; end
  def match(*args); end
  def match?(*args); end
  def next; end
  def next!; end
  def oct; end
  def ord; end
  def partition(arg); end
  def prepend(*args); end
  def replace(arg); end
  def reverse; end
  def reverse!; end
  def rindex(*args); end
  def rjust(*args); end
  def rpartition(arg); end
  def rstrip; end
  def rstrip!; end
  def scan(arg); end
  def scrub(*args); end
  def scrub!(*args); end
  def setbyte(arg1, arg2); end
  def size; end
  def slice(*args); end
  def slice!(*args); end
  def split(*args); end
  def squeeze(*args); end
  def squeeze!(*args); end
  def start_with?(*args); end
  def strip; end
  def strip!; end
  def sub(*args); end
  def sub!(*args); end
  def succ; end
  def succ!; end
  def sum(*args); end
  def swapcase(*args); end
  def swapcase!(*args); end
  def to_c; end
  def to_f; end
  def to_i(*args); end
  def to_r; end
  def to_s; end
  def to_str; end
  def to_sym; end
  def tr(arg1, arg2); end
  def tr!(arg1, arg2); end
  def tr_s(arg1, arg2); end
  def tr_s!(arg1, arg2); end
  def undump; end
  def unicode_normalize(*args); end
  def unicode_normalize!(*args); end
  def unicode_normalized?(*args); end
  def unpack(fmt, offset: nil); end
  def unpack1(fmt, offset: nil); end
  def upcase(*args); end
  def upcase!(*args); end
  def upto(*args); end
  def valid_encoding?; end

  private
  def initialize(*args); end
  def initialize_copy(arg); end
end

class Symbol
  include Comparable
  def self.all_symbols; end
  def <=>(arg); end
  def ==(arg); end
  def ===(arg); end
  def =~(arg); end
  def [](*args); end
  def capitalize(*args); end
  def casecmp(arg); end
  def casecmp?(arg); end
  def downcase(*args); end
  def empty?; end
  def encoding; end
  def end_with?(*args); end
  def id2name; end
  def inspect; end
  def intern; end
  def length; end
  def match(*args); end
  def match?(*args); end
  def name; end
  def next; end
  def size; end
  def slice(*args); end
  def start_with?(*args); end
  def succ; end
  def swapcase(*args); end
  def to_proc; end
  def to_s; end
  def to_sym; end
  def upcase(*args); end
end

class Array
  include Enumerable
  def self.[](*args); end
  def self.try_convert(arg); end
  def &(arg); end
  def *(arg); end
  def +(arg); end
  def -(arg); end
  def <<(arg); end
  def <=>(arg); end
  def ==(arg); end
  def [](*args); end
  def []=(*args); end
  def all?(*args); end
  def any?(*args); end
  def append(*args); end
  def assoc(arg); end
  def at(arg); end
  def bsearch; end
  def bsearch_index; end
  def clear; end
  def collect; end
  def collect!; end
  def combination(arg); end
  def compact; end
  def compact!; end
  def concat(*args); end
  def count(*args); end
  def cycle(*args); end
  def deconstruct; end
  def delete(arg); end
  def delete_at(arg); end
  def delete_if; end
  def difference(*args); end
  def dig(*args); end
  def drop(arg); end
  def drop_while; end
  def each; end
  def each_index; end
  def empty?; end
  def eql?(arg); end
  def fetch(*args); end
  def fill(*args); end
  def filter; end
  def filter!; end
  def find_index(*args); end
  def first(*args); end
  def flatten(*args); end
  def flatten!(*args); end
  def hash; end
  def include?(arg); end
  def index(*args); end
  def insert(*args); end
  def inspect; end
  def intersect?(arg); end
  def intersection(*args); end
  def join(*args); end
  def keep_if; end
  def last(*args); end
  def length; end
  def map; end
  def map!; end
  def max(*args); end
  def min(*args); end
  def minmax; end
  def none?(*args); end
  def one?(*args); end
  def pack(fmt, buffer: nil); end
  def permutation(*args); end
  def pop(*args); end
  def prepend(*args); end
  def product(*args); end
  def push(*args); end
  def rassoc(arg); end
  def reject; end
  def reject!; end
  def repeated_combination(arg); end
  def repeated_permutation(arg); end
  def replace(arg); end
  def reverse; end
  def reverse!; end
  def reverse_each; end
  def rindex(*args); end
  def rotate(*args); end
  def rotate!(*args); end
  def sample(n = nil, random: nil); end
  def select; end
  def select!; end
  def shift(*args); end
  def shuffle(random: nil); end
  def shuffle!(random: nil); end
  def size; end
  def slice(*args); end
  def slice!(*args); end
  def sort; end
  def sort!; end
  def sort_by!; end
  def sum(*args); end
  def take(arg); end
  def take_while; end
  def to_a; end
  def to_ary; end
  def to_h; end
  def to_s; end
  def transpose; end
  def union(*args); end
  def uniq; end
  def uniq!; end
  def unshift(*args); end
  def values_at(*args); end
  def zip(*args); end
  def |(arg); end

  private
  def initialize(*args); end
  def initialize_copy(arg); end
end

class Hash
  include Enumerable
  def self.[](*args); end
  def self.ruby2_keywords_hash(arg); end
  def self.ruby2_keywords_hash?(arg); end
  def self.try_convert(arg); end
  def <(arg); end
  def <=(arg); end
  def ==(arg); end
  def >(arg); end
  def >=(arg); end
  def [](arg); end
  def []=(arg1, arg2); end
  def any?(*args); end
  def assoc(arg); end
  def clear; end
  def compact; end
  def compact!; end
  def compare_by_identity; end
  def compare_by_identity?; end
  def deconstruct_keys(arg); end
  def default(*args); end
  def default=(arg); end
  def default_proc; end
  def default_proc=(arg); end
  def delete(arg); end
  def delete_if; end
  def dig(*args); end
  def each; end
  def each_key; end
  def each_pair; end
  def each_value; end
  def empty?; end
  def eql?(arg); end
  def except(*args); end
  def fetch(*args); end
  def fetch_values(*args); end
  def filter; end
  def filter!; end
  def flatten(*args); end
  def has_key?(arg); end
  def has_value?(arg); end
  def hash; end
  def include?(arg); end
  def inspect; end
  def invert; end
  def keep_if; end
  def key(arg); end
  def key?(arg); end
  def keys; end
  def length; end
  def member?(arg); end
  def merge(*args); end
  def merge!(*args); end
  def rassoc(arg); end
  def rehash; end
  def reject; end
  def reject!; end
  def replace(arg); end
  def select; end
  def select!; end
  def shift; end
  def size; end
  def slice(*args); end
  def store(arg1, arg2); end
  def to_a; end
  def to_h; end
  def to_hash; end
  def to_proc; end
  def to_s; end
  def transform_keys(*args); end
  def transform_keys!(*args); end
  def transform_values; end
  def transform_values!; end
  def update(*args); end
  def value?(arg); end
  def values; end
  def values_at(*args); end

  private
  def initialize(*args); end
  def initialize_copy(arg); end
end

class Range
  include Enumerable
  def %(arg); end
  def ==(arg); end
  def ===(arg); end
  def begin; end
  def bsearch; end
  def count(*args); end
  def cover?(arg); end
  def each; end
  def end; end
  def entries; end
  def eql?(arg); end
  def exclude_end?; end
  def first(*args); end
  def hash; end
  def include?(arg); end
  def inspect; end
  def last(*args); end
  def max(*args); end
  def member?(arg); end
  def min(*args); end
  def minmax; end
  def size; end
  def step(*args); end
  def to_a; end
  def to_s; end

  private
  def initialize(*args); end
  def initialize_copy(arg); end
end

class NilClass
  def &(arg); end
  def ===(arg); end
  def =~(arg); end
  def ^(arg); end
  def inspect; end
  def nil?; end
  def rationalize(*args); end
  def to_a; end
  def to_c; end
  def to_f; end
  def to_h; end
  def to_i; end
  def to_r; end
  def to_s; end
  def |(arg); end
end

class TrueClass
  def &(arg); end
  def ===(arg); end
  def ^(arg); end
  def inspect; end
  def to_s; end
  def |(arg); end
end

class FalseClass
  def &(arg); end
  def ===(arg); end
  def ^(arg); end
  def inspect; end
  def to_s; end
  def |(arg); end
end

class Proc
  def self.new(*args); end
  def <<(arg); end
  def ==(arg); end
  def ===(*args); end
  def >>(arg); end
  def [](*args); end
  def arity; end
  def binding; end
  def call(*args); end
  def clone; end
  def curry(*args); end
  def dup; end
  def eql?(arg); end
  def hash; end
  def inspect; end
  def lambda?; end
  def parameters; end
  def ruby2_keywords; end
  def source_location; end
  def to_proc; end
  def to_s; end
  def yield(*args); end
end

class Regexp
  def self.compile(*args); end
  def self.escape(arg); end
  def self.last_match(*args); end
  def self.quote(arg); end
  def self.try_convert(arg); end
  def self.union(*args); end
  def ==(arg); end
  def ===(arg); end
  def =~(arg); end
  def casefold?; end
  def encoding; end
  def eql?(arg); end
  def fixed_encoding?; end
  def hash; end
  def inspect; end
  def match(*args); end
  def match?(*args); end
  def named_captures; end
  def names; end
  def options; end
  def source; end
  def to_s; end
  def ~; end

  private
  def initialize(*args); end
  def initialize_copy(arg); end
end

class MatchData
  def ==(arg); end
  def [](*args); end
  def begin(arg); end
  def captures; end
  def end(arg); end
  def eql?(arg); end
  def hash; end
  def inspect; end
  def length; end
  def match(arg); end
  def match_length(arg); end
  def named_captures; end
  def names; end
  def offset(arg); end
  def post_match; end
  def pre_match; end
  def regexp; end
  def size; end
  def string; end
  def to_a; end
  def to_s; end
  def values_at(*args); end

  private
  def initialize_copy(arg); end
end

class Struct
  include Enumerable
  def self.new(*args); end
  def ==(arg); end
  def [](arg); end
  def []=(arg1, arg2); end
  def deconstruct; end
  def deconstruct_keys(arg); end
  def dig(*args); end
  def each; end
  def each_pair; end
  def eql?(arg); end
  def filter(*args); end
  def hash; end
  def inspect; end
  def length; end
  def members; end
  def select(*args); end
  def size; end
  def to_a; end
  def to_h; end
  def to_s; end
  def values; end
  def values_at(*args); end

  private
  def initialize(*args); end
  def initialize_copy(arg); end
end

class Time
  include Comparable
  def self.at(time, subsec = nil, unit = nil, in: nil); end
  def self.gm(*args); end
  def self.local(*args); end
  def self.mktime(*args); end
  def self.now(in: nil); end
  def self.utc(*args); end
  def +(arg); end
  def -(arg); end
  def <=>(arg); end
  def asctime; end
  def ceil(*args); end
  def ctime; end
  def day; end
  def dst?; end
  def eql?(arg); end
  def floor(*args); end
  def friday?; end
  def getgm; end
  def getlocal(*args); end
  def getutc; end
  def gmt?; end
  def gmt_offset; end
  def gmtime; end
  def gmtoff; end
  def hash; end
  def hour; end
  def inspect; end
  def isdst; end
  def localtime(*args); end
  def mday; end
  def min; end
  def mon; end
  def monday?; end
  def month; end
  def nsec; end
  def round(*args); end
  def saturday?; end
  def sec; end
  def strftime(arg); end
  def subsec; end
  def sunday?; end
  def thursday?; end
  def to_a; end
  def to_f; end
  def to_i; end
  def to_r; end
  def to_s; end
  def tuesday?; end
  def tv_nsec; end
  def tv_sec; end
  def tv_usec; end
  def usec; end
  def utc; end
  def utc?; end
  def utc_offset; end
  def wday; end
  def wednesday?; end
  def yday; end
  def year; end
  def zone; end

  private
  def _dump(*args); end
  def initialize(year = nil, mon = nil, mday = nil, hour = nil, min = nil, sec = nil, zone = nil, in: nil); end
  def initialize_copy(arg); end
end

class IO
  include Enumerable
  def self.binread(*args); end
  def self.binwrite(*args); end
  def self.copy_stream(*args); end
  def self.for_fd(*args); end
  def self.foreach(*args); end
  def self.new(*args); end
  def self.open(*args); end
  def self.pipe(*args); end
  def self.popen(*args); end
  def self.read(*args); end
  def self.readlines(*args); end
  def self.select(*args); end
  def self.sysopen(*args); end
  def self.try_convert(arg); end
  def self.write(*args); end
  def <<(arg); end
  def advise(*args); end
  def autoclose=(arg); end
  def autoclose?; end
  def binmode; end
  def binmode?; end
  def close; end
  def close_on_exec=(arg); end
  def close_on_exec?; end
  def close_read; end
  def close_write; end
  def closed?; end
  def each(*args); end
  def each_byte; end
  def each_char; end
  def each_codepoint; end
  def each_line(*args); end
  def eof; end
  def eof?; end
  def external_encoding; end
  def fcntl(*args); end
  def fdatasync; end
  def fileno; end
  def flush; end
  def fsync; end
  def getbyte; end
  def getc; end
  def gets(*args); end
  def inspect; end
  def internal_encoding; end
  def ioctl(*args); end
  def isatty; end
  def lineno; end
  def lineno=(arg); end
  def pid; end
  def pos; end
  def pos=(arg); end
  def pread(*args); end
  def print(*args); end
  def printf(*args); end
  def putc(arg); end
  def puts(*args); end
  def pwrite(arg1, arg2); end
  def read(*args); end
  def read_nonblock(len, buf = nil, exception: nil); end
  def readbyte; end
  def readchar; end
  def readline(*args); end
  def readlines(*args); end
  def readpartial(*args); end
  def reopen(*args); end
  def rewind; end
  def seek(*args); end
  def set_encoding(*args); end
  def set_encoding_by_bom; end
  def stat; end
  def sync; end
  def sync=(arg); end
  def sysread(*args); end
  def sysseek(*args); end
  def syswrite(arg); end
  def tell; end
  def to_i; end
  def to_io; end
  def tty?; end
  def ungetbyte(arg); end
  def ungetc(arg); end
  def write(*args); end
  def write_nonblock(buf, exception: nil); end

  private
  def initialize(*args); end
  def initialize_copy(arg); end
end

class File < IO
  def self.absolute_path(*args); end
  def self.absolute_path?(arg); end
  def self.atime(arg); end
  def self.basename(*args); end
  def self.birthtime(arg); end
  def self.blockdev?(arg); end
  def self.chardev?(arg); end
  def self.chmod(*args); end
  def self.chown(*args); end
  def self.ctime(arg); end
  def self.delete(*args); end
  def self.directory?(arg); end
  def self.dirname(*args); end
  def self.empty?(arg); end
  def self.executable?(arg); end
  def self.executable_real?(arg); end
  def self.exist?(arg); end
  def self.exists?(arg); end
  def self.expand_path(*args); end
  def self.extname(arg); end
  def self.file?(arg); end
  def self.fnmatch(*args); end
  def self.fnmatch?(*args); end
  def self.ftype(arg); end
  def self.grpowned?(arg); end
  def self.identical?(arg1, arg2); end
  def self.join(*args); end
  def self.lchmod(*args); end
  def self.lchown(*args); end
  def self.link(arg1, arg2); end
  def self.lstat(arg); end
  def self.lutime(*args); end
  def self.mkfifo(*args); end
  def self.mtime(arg); end
  def self.owned?(arg); end
  def self.path(arg); end
  def self.pipe?(arg); end
  def self.readable?(arg); end
  def self.readable_real?(arg); end
  def self.readlink(arg); end
  def self.realdirpath(*args); end
  def self.realpath(*args); end
  def self.rename(arg1, arg2); end
  def self.setgid?(arg); end
  def self.setuid?(arg); end
  def self.size(arg); end
  def self.size?(arg); end
  def self.socket?(arg); end
  def self.split(arg); end
  def self.stat(arg); end
  def self.sticky?(arg); end
  def self.symlink(arg1, arg2); end
  def self.symlink?(arg); end
  def self.truncate(arg1, arg2); end
  def self.umask(*args); end
  def self.unlink(*args); end
  def self.utime(*args); end
  def self.world_readable?(arg); end
  def self.world_writable?(arg); end
  def self.writable?(arg); end
  def self.writable_real?(arg); end
  def self.zero?(arg); end
  def atime; end
  def birthtime; end
  def chmod(arg); end
  def chown(arg1, arg2); end
  def ctime; end
  def flock(arg); end
  def lstat; end
  def mtime; end
  def path; end
  def size; end
  def to_path; end
  def truncate(arg); end

  private
  def initialize(*args); end
end

class Dir
  include Enumerable
  def self.[](*args, base: nil, sort: nil); end
  def self.chdir(*args); end
  def self.children(*args); end
  def self.chroot(arg); end
  def self.delete(arg); end
  def self.each_child(*args); end
  def self.empty?(arg); end
  def self.entries(*args); end
  def self.exist?(arg); end
  def self.exists?(arg); end
  def self.foreach(*args); end
  def self.getwd; end
  def self.glob(pattern, _flags = nil, flags: nil, base: nil, sort: nil); end
  def self.home(*args); end
  def self.mkdir(*args); end
  def self.open(name, encoding: nil, &block); end
  def self.pwd; end
  def self.rmdir(arg); end
  def self.unlink(arg); end
  def children; end
  def close; end
  def each; end
  def each_child; end
  def fileno; end
  def inspect; end
  def path; end
  def pos; end
  def pos=(arg); end
  def read; end
  def rewind; end
  def seek(arg); end
  def tell; end
  def to_path; end

  private
  def initialize(name, encoding: nil); end
end

class Exception
  def self.exception(*args); end
  def self.to_tty?; end
  def ==(arg); end
  def backtrace; end
  def backtrace_locations; end
  def cause; end
  def exception(*args); end
  def full_message(*args); end
  def inspect; end
  def message; end
  def respond_to?(*args); end
  def set_backtrace(arg); end
  def to_s; end

  private
  def initialize(*args); end
  def method_missing(*args); end
  def respond_to_missing?(arg1, arg2); end
end

class NoMemoryError < Exception
end

class ScriptError < Exception
end

class SecurityError < Exception
end

class SignalException < Exception
  def signm; end
  def signo; end

  private
  def initialize(*args); end
end

class StandardError < Exception
end

class SystemExit < Exception
  def status; end
  def success?; end

  private
  def initialize(*args); end
end

class SystemStackError < Exception
end

class ArgumentError < StandardError
end

class EncodingError < StandardError
end

class FiberError < StandardError
end

class IOError < StandardError
end

class IndexError < StandardError
end

class Interrupt < SignalException

  private
  def initialize(*args); end
end

class LoadError < ScriptError
  def path; end
end

class LocalJumpError < StandardError
  def exit_value; end
  def reason; end
end

class NameError < StandardError
  def local_variables; end
  def name; end
  def receiver; end

  private
  def initialize(*args); end
end

class NoMatchingPatternError < StandardError
end

class NotImplementedError < ScriptError
end

class RangeError < StandardError
end

class RegexpError < StandardError
end

class RuntimeError < StandardError
end

class SyntaxError < ScriptError

  private
  def initialize(*args); end
end

class SystemCallError < StandardError
  def self.===(arg); end
  def errno; end

  private
  def initialize(*args); end
end

class ThreadError < StandardError
end

class TypeError < StandardError
end

class ZeroDivisionError < StandardError
end

class EOFError < IOError
end

class FloatDomainError < RangeError
end

class FrozenError < RuntimeError
  def receiver; end

  private
  def initialize(*args); end
end

class KeyError < IndexError
  def key; end
  def receiver; end

  private
  def initialize(*args); end
end

class NoMatchingPatternKeyError < NoMatchingPatternError
  def key; end
  def matchee; end

  private
  def initialize(*args); end
end

class NoMethodError < NameError
  def args; end
  def private_call?; end

  private
  def initialize(*args); end
end

class StopIteration < IndexError
  def result; end
end

class UncaughtThrowError < ArgumentError
  def tag; end
  def to_s; end
  def value; end

  private
  def initialize(*args); end
end

class ClosedQueueError < StopIteration
end
