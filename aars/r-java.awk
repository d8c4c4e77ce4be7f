# Writes the R class of an AAR's package from its R.txt ("int TYPE NAME VALUE", "int[] styleable NAME { ... }").
# Ids left 0 in R.txt get unique ones: a view tag key must look like a resource id.
BEGIN { print "package " pkg ";\npublic final class R {" }
$2 != type { if (type != "") print "}"; type = $2; print "public static final class " type " {" }
$1 == "int" && $4 == "0x0" { $4 = sprintf("0x7e%06x", ++n) }
{ value = $4; for (i = 5; i <= NF; i++) value = value " " $i; print "public static " $1 " " $3 " = " value ";" }
END { print "}\n}" }
