#!/usr/bin/perl
# Keeps every number of the code's resource tables (R$id.java, R$drawable.java, left out of javac):
# writes OUT/values/pins.xml with a <public> pin per entry, an id declaration per pinned id, and,
# for a pinned drawable that no resource directory defines, a plain grey placeholder drawable.
# usage: pins.pl OUT_RES_DIR DEFINED_DRAWABLES_FILE TABLE.java...
use strict;
use warnings;
my ($out, $defined, @tables) = @ARGV;
my (%have, %pin);
open my $d, '<', $defined or die "$defined: $!";
while (<$d>) { chomp; $have{$_} = 1 }
for my $file (@tables) {
  my ($type) = $file =~ /R\$(\w+)\.java$/ or next;
  open my $f, '<', $file or die "$file: $!";
  while (<$f>) {
    my ($name, $num) = /int\s+(\w+)\s*=\s*(0x[0-9a-fA-F]+|\d+)\s*;/ or next;
    $pin{$type}{$name} = $num =~ /^0x/i ? hex($num) : $num;
  }
}
mkdir "$out"; mkdir "$out/values";
open my $o, '>', "$out/values/pins.xml" or die $!;
print $o "<resources>\n";
for my $type (sort keys %pin) {
  for my $name (sort keys %{$pin{$type}}) {
    printf $o "  <public type=\"%s\" name=\"%s\" id=\"0x%08x\" />\n", $type, $name, $pin{$type}{$name};
    print $o "  <item type=\"id\" name=\"$name\" />\n" if $type eq 'id';
    print $o "  <drawable name=\"$name\">#FF9E9E9E</drawable>\n" if $type eq 'drawable' && !$have{$name};
  }
}
print $o "</resources>\n";
