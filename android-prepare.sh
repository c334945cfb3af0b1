#!/bin/sh
# Run by Maven (exec-maven-plugin, generate-sources). Inputs come from maven-dependency-plugin
# build-classpath: target/aars.txt / target/test-aars.txt = ':'-separated paths of the .aar files.
#  1. unpack every AAR into target/aars/NNN-name (NNN = Maven class path order)
#  2. classes.jar + libs/*.jar -> target/classes (test AARs -> target/test-classes)
#  3. one aapt v1 run: R.java for the app package + extra packages + every library that has an
#     R class (non-empty R.txt), all sharing one id table, and the resource APK for Robolectric.
# Usage: android-prepare.sh <target dir> <AndroidManifest.xml> <res dir> <extra app packages a:b:c>
set -eu
T=$1; MANIFEST=$2; RES=$3; PACKAGES=$4
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
R_GEN_DIR=${R_GEN_DIR:-$T/generated-sources/aapt}
RESOURCE_APK=${RESOURCE_APK:-$T/resources.ap_}
JAR="${JAVA_HOME:+$JAVA_HOME/bin/}jar"
extract() {  # extract <zip> <dir>: unzip if installed (fast), else the JDK's jar tool
  if command -v unzip >/dev/null 2>&1; then unzip -qo "$1" -d "$2"; else (cd "$2" && "$JAR" xf "$1"); fi
}

unpack() {  # unpack <list file> <unpack root> <classes dir>
  rm -rf "$2"; mkdir -p "$2" "$3"
  [ -s "$1" ] || return 0
  tr ':' '\n' < "$1" | grep . | {
    i=0
    while IFS= read -r aar; do
      i=$((i + 1))
      d="$2/$(printf %03d $i)-$(basename "$aar" .aar)"
      mkdir -p "$d"
      extract "$aar" "$d"
      for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then extract "$j" "$3"; fi
      done
      # aapt2-only shorthand <id name="x"/> (lifecycle, savedstate) -> aapt v1 syntax
      if [ -d "$d/res" ]; then
        find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      fi
    done
  }
}
unpack "$T/aars.txt" "$T/aars" "$T/classes"
unpack "$T/test-aars.txt" "$T/test-aars" "$T/test-classes"
rm -f "$T/classes/META-INF/MANIFEST.MF" "$T/test-classes/META-INF/MANIFEST.MF"

set --   # "-S dir" for each library with resources, in class path order (= overlay priority)
for d in "$T"/aars/*/; do
  if [ -d "${d}res" ]; then set -- "$@" -S "${d}res"; fi
  if [ -s "${d}R.txt" ] || [ -d "${d}res" ]; then   # library has an R class -> needs <pkg>.R
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "${d}AndroidManifest.xml" | head -n 1)
    if [ -n "$p" ]; then PACKAGES="$PACKAGES:$p"; fi
  fi
done

rm -rf "$R_GEN_DIR"; mkdir -p "$R_GEN_DIR"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" -S "$RES" "$@" \
  --extra-packages "$PACKAGES" \
  -J "$R_GEN_DIR" -F "$RESOURCE_APK"
