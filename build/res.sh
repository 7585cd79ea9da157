#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that Maven copied to TARGET/aars,
# puts their classes on the class paths (androidx.test:monitor on the test one only), and runs
# Debian's aapt over src/main/res and the AARs' res/: R.java for the app (com.jalvedex.camera,
# com.jalvedex) and for each AAR's package, and the resource package Robolectric loads.
# With a second argument it only writes R.java into that folder (a quick check while coding).
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=${1:-$base/target}
ronly=${2:-}
aars=$target/aars
res=(-S "$base/src/main/res")
pkgs=com.jalvedex
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
      case "$(basename "$aar")" in
        monitor-*|espresso-*) dest=$target/test-classes ;;
        *) dest=$target/classes ;;
      esac
      mkdir -p "$dest" && unzip -q -o "$dir/classes.jar" -d "$dest"
    fi
  fi
  case "$(basename "$aar")" in monitor-*|espresso-*) continue ;; esac
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] && res+=(-S "$dir/res")
  pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
  pkgs=$pkgs:$pkg
done
gen=${ronly:-$target/generated-sources/r}
mkdir -p "$gen"
out=()
[ -n "$ronly" ] || out=(-F "$target/resources.ap_")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$pkgs" -J "$gen" "${out[@]}"
