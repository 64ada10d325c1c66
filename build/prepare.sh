#!/usr/bin/env bash
# Build step run by Maven in generate-sources (pom.xml, execution "prepare"):
# 1. unpacks each AAR that copy-dependencies put in target/aar/{main,test} and puts its classes.jar
#    and libs/*.jar into target/classes (test AARs into target/test-classes);
# 2. runs Debian's aapt over the app's res/ and every AAR's res/ to make R.java for the app and for
#    each library package that has an R, and target/resources.ap_, the compiled resources Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar-x" "$T/classes" "$T/test-classes"

for scope in main test; do
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in "$T"/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    if [ ! -e "$dir/.done" ] || [ ! -e "$out/.aar-$name" ]; then
      rm -rf "$dir"; mkdir -p "$dir"
      unzip -qo "$aar" -d "$dir"
      for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -e "$j" ] && unzip -qo "$j" -d "$out"
      done
      touch "$dir/.done" "$out/.aar-$name"
    fi
  done
done
find "$T/classes" "$T/test-classes" -name module-info.class -delete
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

# JNI library for net.quarotra.fun.skeyboardlib.NativeHelper, loaded from target/native (surefire argLine)
so=$T/native/libskeyboad-lib.so; csrc=src/main/c/skeyboad-lib.c
if [ ! -e "$so" ] || [ "$csrc" -nt "$so" ]; then
  if command -v gcc >/dev/null; then
    jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
    mkdir -p "$T/native"; gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "$so" "$csrc"
  else echo "prepare.sh: no gcc, $so not built" >&2; fi
fi

# aapt: the app's res first (first wins), then each main AAR's res
resdirs=(-S src/main/res)
pkgs=()
for aar in "$T"/aar/main/*.aar; do
  [ -e "$aar" ] || continue
  dir=$T/aar-x/$(basename "$aar" .aar)
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
  if [ -s "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
apk=$T/resources.ap_
if [ -e "$apk" ] && [ -z "$(find src/main/AndroidManifest.xml src/main/res "${assets[@]:1}" "$T"/aar/main -newer "$apk" 2>/dev/null | head -1)" ]; then
  exit 0
fi
gen=$T/r-tmp; rm -rf "$gen"; mkdir -p "$gen" "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${resdirs[@]}" "${assets[@]}" \
  -I "$FW" -J "$gen" --extra-packages "$extra" -F "$apk"
# copy only the R.java files that changed, so javac does not recompile everything
(cd "$gen" && find . -name R.java) | while read -r f; do
  dst=$T/generated-sources/r/$f
  if ! cmp -s "$gen/$f" "$dst"; then mkdir -p "$(dirname "$dst")"; cp "$gen/$f" "$dst"; fi
done
