#!/usr/bin/env bash
# Writes src/main/res/values/public.xml, which pins every resource that src/main/res defines to
# the id that src/main/java/com/fenmenia/R.java gives it, so aapt builds a table that matches the
# committed R class.
#
#  - drawables, layouts, menus (and any other file type) by file name;
#  - strings, colors, dimens, styles, arrays ... defined in values*/*.xml;
#  - every @+id/NAME used in res/ gets an <item type="id" name="NAME"/> declaration (aapt needs
#    ids declared in values before it accepts a pin for them), unless a values file already
#    declares it.
# Only names that R.java lists are pinned; a resource R.java lacks gets no pin (aapt picks a free
# id), and nothing is pinned that res/ does not define (aapt would fail on it).
#
# Run from the project root: bash tools/public-xml.sh  (bash, sed and POSIX awk only).
# Idempotent: the file is rewritten only when its content changes.
set -euo pipefail

cd "$(dirname "$0")/.."
RJAVA=src/main/java/com/fenmenia/R.java
RES=src/main/res
OUT=$RES/values/public.xml

[ -f "$RJAVA" ] || { echo "public-xml.sh: $RJAVA not found" >&2; exit 1; }
[ -d "$RES" ] || { echo "public-xml.sh: $RES not found" >&2; exit 1; }

tmp=$(mktemp -d)
trap 'rm -rf "$tmp"' EXIT

# 1. R.java -> "type name id" (int fields only; styleable is not a resource type).
awk '
  /public[ \t]+static[ \t]+final[ \t]+class[ \t]+[A-Za-z_][A-Za-z0-9_]*/ {
    t = $0
    sub(/.*class[ \t]+/, "", t); sub(/[^A-Za-z0-9_].*/, "", t)
    type = t; next
  }
  type != "" && type != "styleable" && /public[ \t]+static[ \t]+final[ \t]+int[ \t]+[A-Za-z_][A-Za-z0-9_]*[ \t]*=[ \t]*0x[0-9a-fA-F]+/ {
    l = $0
    sub(/.*final[ \t]+int[ \t]+/, "", l)
    n = l; sub(/[ \t=].*/, "", n)
    v = l; sub(/^[^=]*=[ \t]*/, "", v); sub(/[^0-9a-fA-Fx].*/, "", v)
    print type, n, tolower(v)
  }
' "$RJAVA" > "$tmp/r.txt"

# 2. Resources that res/ defines -> "type xmlname".
: > "$tmp/defined.txt"   # type name (xml name)
: > "$tmp/declids.txt"   # ids declared in values files (<item type="id">, enum/flag names)
: > "$tmp/usedids.txt"   # ids created with @+id/
shopt -s nullglob
for dir in "$RES"/*/; do
  dir=${dir%/}
  dname=${dir##*/}
  dtype=${dname%%-*}
  for f in "$dir"/*; do
    [ -f "$f" ] || continue
    base=${f##*/}
    case "$base" in .*|*~) continue ;; esac
    if [ "$dtype" = values ]; then
      [ "$base" = public.xml ] && continue
      case "$base" in *.xml) ;; *) continue ;; esac
      awk -v DEF="$tmp/defined.txt" -v IDS="$tmp/declids.txt" '
        { doc = doc $0 "\n" }
        function attr(tag, a,    s) {
          s = tag
          if (match(s, "[ \t\n]" a "[ \t\n]*=[ \t\n]*\"[^\"]*\"") == 0) return ""
          s = substr(s, RSTART, RLENGTH)
          sub(/^[^"]*"/, "", s); sub(/"$/, "", s)
          return s
        }
        END {
          # drop comments and CDATA so their text is not read as tags
          while ((i = index(doc, "<!--")) > 0) {
            rest = substr(doc, i + 4); j = index(rest, "-->")
            doc = substr(doc, 1, i - 1) (j > 0 ? substr(rest, j + 3) : "")
          }
          while ((i = index(doc, "<![CDATA[")) > 0) {
            rest = substr(doc, i + 9); j = index(rest, "]]>")
            doc = substr(doc, 1, i - 1) (j > 0 ? substr(rest, j + 3) : "")
          }
          n = split(doc, parts, "<")
          for (k = 2; k <= n; k++) {
            tag = parts[k]; sub(/>.*/, "", tag)
            if (tag ~ /^[\/?!]/) continue
            el = tag; sub(/[ \t\n\/].*/, "", el)
            name = attr(tag, "name")
            if (name == "" || name ~ /:/) continue
            t = ""
            if (el == "item") { t = attr(tag, "type"); if (t == "") continue }
            else if (el == "string-array" || el == "integer-array" || el == "array") t = "array"
            else if (el == "enum" || el == "flag") t = "id"
            else if (el ~ /^(string|color|dimen|style|integer|bool|fraction|plurals|attr|drawable|id)$/) t = el
            else continue
            print t, name >> DEF
            if (t == "id") print name >> IDS
          }
        }
      ' "$f"
    else
      echo "$dtype ${base%%.*}" >> "$tmp/defined.txt"
    fi
    case "$base" in
      *.xml) { grep -o '@+id/[A-Za-z0-9_.]*' "$f" || true; } | sed 's/^@+id\///' >> "$tmp/usedids.txt" ;;
    esac
  done
done

# 3. Write public.xml: id declarations, then the pins.
awk -v RFILE="$tmp/r.txt" -v DEF="$tmp/defined.txt" -v DECL="$tmp/declids.txt" -v USED="$tmp/usedids.txt" '
  BEGIN {
    while ((getline line < RFILE) > 0) { split(line, a, " "); rid[a[1] SUBSEP a[2]] = a[3] }
    while ((getline line < DECL) > 0) declared[line] = 1
    while ((getline line < USED) > 0) {
      if (line == "" || (line in declared) || (line in newid)) continue
      newid[line] = 1; nnew++; newids[nnew] = line
      def["id" SUBSEP line] = 1
    }
    while ((getline line < DEF) > 0) { split(line, a, " "); def[a[1] SUBSEP a[2]] = 1 }
    # pins: only names that R.java lists (values names may use "." where R.java has "_")
    for (key in def) {
      split(key, a, SUBSEP); rname = a[2]; gsub(/\./, "_", rname)
      if ((a[1] SUBSEP rname) in rid) {
        np++; pin[np] = rid[a[1] SUBSEP rname] " " a[1] " " a[2]
      }
    }
    # sort both lists (small insertion sorts, POSIX awk has no sort)
    for (i = 2; i <= nnew; i++) { v = newids[i]; for (j = i - 1; j >= 1 && newids[j] > v; j--) newids[j+1] = newids[j]; newids[j+1] = v }
    for (i = 2; i <= np; i++) { v = pin[i]; for (j = i - 1; j >= 1 && pin[j] > v; j--) pin[j+1] = pin[j]; pin[j+1] = v }
    print "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
    print "<!-- Generated by tools/public-xml.sh from src/main/java/com/fenmenia/R.java. Do not edit. -->"
    print "<resources>"
    for (i = 1; i <= nnew; i++) printf "    <item type=\"id\" name=\"%s\"/>\n", newids[i]
    for (i = 1; i <= np; i++) {
      split(pin[i], a, " ")
      printf "    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", a[2], a[3], a[1]
    }
    print "</resources>"
  }
' > "$tmp/public.xml"

mkdir -p "$RES/values"
if [ -f "$OUT" ] && cmp -s "$tmp/public.xml" "$OUT"; then
  exit 0
fi
cp "$tmp/public.xml" "$OUT"
