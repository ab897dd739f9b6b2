#!/usr/bin/env bash
# Unpacks the AAR libraries, links the app's and the libraries' resources with Debian's aapt (R sources and the
# resource apk that Robolectric reads), and builds the native stand-ins. Called by the pom at generate-sources.
set -euo pipefail
target=$1; native=$2
base=$(cd "$(dirname "$0")/.." && pwd)
rm -rf "$target/aar" "$target/generated-sources/r"
mkdir -p "$target/aar" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$native"
# Packages whose R class the tree already holds: aapt must not make a second one.
own_r=" androidx.asynclayoutinflater com.github.penfeizhou.animation.frameanimation com.google.android.exoplayer2.core "
pkgs=com.obtalin; res=()
for scope in main test; do
  for aar in "$target"/aars/$scope/*/*.aar; do
    [ -e "$aar" ] || continue
    dir="$target/aar/$(basename "$aar" .aar)"
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    out="$target/classes"; [ $scope = test ] && out="$target/test-classes"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d "$out"
    done
    [ $scope = test ] && continue
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    case "$own_r" in *" $pkg "*) ;; *) pkgs="$pkgs:$pkg";; esac
    if [ -d "$dir/res" ]; then
      # aapt reads <item type="id"> but not the newer <id name="x"/>
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} +
      # aapt wants "@+id/" where a library layout first names an id
      find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
      # aapt takes one file a name in a folder: a library's XML drawable wins over its PNG twin
      for x in "$dir"/res/drawable*/*.xml; do [ -e "$x" ] && rm -f "${x%.xml}.png"; done
      res+=(-S "$dir/res")
    fi
  done
done
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$pkgs" \
  -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$base/src/main/res" "${res[@]}" -A "$base/src/main/assets" -J "$target/generated-sources/r" -F "$target/resources.ap_"
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.obtalin
PROPS
if [ -f "$base/stubs/native/Makefile" ]; then make -s -C "$base/stubs/native" OUT="$native"; fi
