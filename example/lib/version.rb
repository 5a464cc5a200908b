# frozen_string_literal: true

VERSION = '1.0'
