#!/usr/bin/env bash
# Called by Maven (exec-maven-plugin) in generate-sources.
# usage: gen-r.sh <basedir> <builddir> <app-package>
# 0. unzips every target/aars/{main,test}/*.aar (copied there by maven-dependency-plugin copy-dependencies)
# 1. copies classes.jar (+ libs/*.jar) of every unpacked AAR into target/classes (main) or target/test-classes (test-only AARs)
# 2. runs Debian aapt once: R.java for the app package and every library package (--extra-packages),
#    plus the binary resource apk that Robolectric loads (target/resources.ap_)
set -euo pipefail
base=$1
build=$2
pkg=$3
aapt_bin=${AAPT:-aapt}
framework=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
gen=$build/generated-sources/r

unpack_aars() { # <dir with *.aar files>: each x.aar -> x/ (fresh)
  local root=$1 a
  [ -d "$root" ] || return 0
  for a in "$root"/*.aar; do
    [ -f "$a" ] || continue
    rm -rf "${a%.aar}" && mkdir -p "${a%.aar}" && unzip -q -o "$a" -d "${a%.aar}"
  done
}
unpack_aars "$build/aars/main"
unpack_aars "$build/aars/test"

# aapt (v1) compatibility fixes for values written by newer AGP/aapt2 into the AARs:
#  - <id name="x"/>  (lifecycle 2.3, savedstate 1.1)          -> <item type="id" name="x"/>
#  - <attr format="float" name="android:alpha"/> inside a declare-styleable (constraintlayout 2.0.x):
#    aapt1 takes the format as a re-definition of the framework attr ("has already been defined") -> drop the format
find "$build/aars/main" -path '*/res/values*/*.xml' -type f -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g'
#  - forward references "@id/x" to an id that is only declared later in the same file with "@+id/x"
#    (material 1.3 time picker layouts): aapt1 fails "No resource found" -> make every library reference "@+id/"
find "$build/aars/main" -path '*/res/*/*.xml' ! -path '*/res/values*' -type f -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'

extract_classes() { # <aar-root> <dest>
  local root=$1 dest=$2
  [ -d "$root" ] || return 0
  mkdir -p "$dest"
  for d in "$root"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] && unzip -q -o "$j" -d "$dest" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/*.DSA' 'META-INF/MANIFEST.MF' >/dev/null 2>&1
    done
  done
  return 0
}
extract_classes "$build/aars/main" "$build/classes"
extract_classes "$build/aars/test" "$build/test-classes"

res_args=()
# the app's own library and chat-kit packages import R of their own package: the same ids
extra=(com.selvivex.library com.hyphenate.easeui)
for d in "$build"/aars/main/*/; do
  if [ -f "$d/AndroidManifest.xml" ]; then
    p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/package="\(.*\)"/\1/')
    [ -n "$p" ] && extra+=("$p")
  fi
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res_args+=(-S "$d/res")
done
extra_pkgs=$(printf '%s\n' "${extra[@]}" | sort -u | grep -vx "$pkg" | paste -sd: -)

assets=$base/src/main/assets   # git keeps no empty folder: fall back to an empty one under target/
[ -d "$assets" ] || { assets=$build/empty-assets; mkdir -p "$assets"; }

rm -rf "$gen" && mkdir -p "$gen"
set -x
"$aapt_bin" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" \
  -S "$base/src/main/res" "${res_args[@]}" \
  -A "$assets" \
  -I "$framework" \
  -J "$gen" \
  --custom-package "$pkg" \
  --extra-packages "$extra_pkgs" \
  -F "$build/resources.ap_"
