#!/usr/bin/env bash
# Resource step of the Maven build (run by exec-maven-plugin in generate-sources):
# compiles the app's and the AARs' resources with Debian's aapt into target/resources.ap_,
# compiles the libraries' R classes, puts the AARs' classes into target/classes and writes
# Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-res $T/gen && mkdir -p $T/aars $T/aar-res $T/gen $T/assets $T/classes $T/test-classes/com/android/tools

# Each AAR unpacked, and its classes put into target/classes (once per clean build)
for aar in $T/aar-files/*.aar; do
  dir=$T/aars/$(basename "$aar" .aar)
  [ -d "$dir" ] && continue
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $T/classes -x 'META-INF/*'
done

# A copy of each AAR's resources, with the edits aapt v1 and the API 29 framework need.
resargs=() packages=()
for aar in $T/aars/*/; do
  name=$(basename "$aar")
  if [ -s "$aar/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
  fi
  [ -d "$aar/res" ] || continue
  cp -r "$aar/res" "$T/aar-res/$name"
  find "$T/aar-res/$name" -maxdepth 1 -type d -regex '.*-v\(3[1-9]\|[4-9][0-9]\)\(-.*\)?' -exec rm -rf {} +
  resargs+=(-S "$T/aar-res/$name")
done
find $T/aar-res -path '*/values*/*.xml' -print0 | xargs -0 -r perl -0pi -e '
  s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;
  s{(<attr\b[^>]*?name="android:[^"]*"[^>]*?)\s+format="[^"]*"}{$1}g;
  s{(<attr\b[^>]*?)\s+format="[^"]*"([^>]*?name="android:)}{$1$2}g;
  s{<dimen name="([^"]+)">([0-9.]+%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
  s{\s*<attr name="android:lStar"\s*/>}{}g;'

# Ids referenced as @id/x get a declaration of their own (aapt v1 wants them declared first).
mkdir -p $T/aar-res/_ids/values
grep -rhoE '@id/[A-Za-z0-9_]+' $T/aar-res | sed 's/@id\///' | sort -u \
  | awk 'BEGIN{print "<resources>"} {print "    <item type=\"id\" name=\"" $1 "\"/>"} END{print "</resources>"}' \
  > $T/aar-res/_ids/values/ids.xml
resargs+=(-S $T/aar-res/_ids)

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -J $T/gen -M src/main/AndroidManifest.xml -S src/main/res "${resargs[@]}" \
  --extra-packages "$extra" -I $FW -F $T/resources.ap_

# The app's R is src/main/java/.../R.java; the libraries' R classes are compiled here.
rm -f $T/gen/info/solritra/markazuzzaitunah/R.java
find $T/gen -name R.java -print0 | xargs -0 perl -0pi -e \
  's{(public static (?:final )?int ColorStateListItem_lStar\s*=\s*(\w+);)}{$1\n        public static final int ColorStateListItem_android_lStar = $2;}'
sum=$(cat $(find $T/gen -name R.java | sort) | md5sum | cut -d' ' -f1)
if [ "$(cat $T/gen-r.md5 2>/dev/null)" != "$sum" ]; then
  find $T/gen -name R.java > $T/gen-r.list
  javac -nowarn -encoding UTF-8 -d $T/classes @$T/gen-r.list
  echo "$sum" > $T/gen-r.md5
fi

cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/$T/assets
android_custom_package=info.solritra.markazuzzaitunah
PROPS
