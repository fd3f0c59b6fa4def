#!/usr/bin/env bash
# The full compile: every first-commit file (and stubs/) at once, ignoring pom.xml's exclusion
# list. Prints javac's errors, then their count per file, and never fails. Run after
# `mvn generate-sources` (which makes R and unpacks the AARs).
root=$(cd "$(dirname "$0")/.." && pwd)
cd "$root" || exit 0
out=target/full-compile
mkdir -p "$out/classes"
mvn -q -B dependency:build-classpath -Dmdep.outputFile="$out/classpath.txt" >/dev/null 2>&1
cp="target/classes:$(cat "$out/classpath.txt")"
find src/main/java stubs target/generated-sources/r -name '*.java' 2>/dev/null > "$out/sources.txt"
javac -nowarn -encoding UTF-8 -proc:none -Xmaxerrs 100000 -d "$out/classes" -cp "$cp" \
  @"$out/sources.txt" > "$out/errors.txt" 2>&1
cat "$out/errors.txt"
echo "== errors per file =="
grep -oE '^[^ :]+\.java:[0-9]+: error' "$out/errors.txt" | cut -d: -f1 | sort | uniq -c | sort -rn
echo "== total: $(grep -c ': error' "$out/errors.txt") errors in $(grep -oE '^[^ :]+\.java:[0-9]+: error' "$out/errors.txt" | cut -d: -f1 | sort -u | wc -l) files =="
exit 0
