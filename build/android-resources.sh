#!/bin/bash
# Android resources for the Maven build (run by exec-maven-plugin in generate-sources).
# Unpacks each AAR that maven-dependency-plugin copied to target/aar (test AARs: target/aar-test),
# puts its classes on the class path (target/classes, or target/test-classes for
# test AARs), then runs aapt over src/main/res and every AAR's res: R.java for the app's package and
# each library's package into target/generated-sources/r, and the resource apk that Robolectric reads.
set -euo pipefail
AAPT="$1"
FRAMEWORK_RES="$2"
T=target
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"

unpack_classes() { # $1 AAR dir, $2 class output
    for jar in "$1"/classes.jar "$1"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    return 0
}

unpack_aars() { # $1 folder of .aar files; each is unpacked into a folder of its name
    for f in "$1"/*.aar; do
        [ -f "$f" ] || continue
        rm -rf "${f%.aar}" && mkdir -p "${f%.aar}" && unzip -qo "$f" -d "${f%.aar}"
    done
}
unpack_aars "$T/aar"
unpack_aars "$T/aar-test"

res_args=(-S src/main/res)
packages=(com.fennolor.xfial)
for aar in "$T"/aar/*/; do
    unpack_classes "$aar" "$T/classes"
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        res_args+=(-S "${aar%/}/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
    fi
done
for aar in "$T"/aar-test/*/; do
    [ -d "$aar" ] && unpack_classes "$aar" "$T/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I "$FRAMEWORK_RES" --extra-packages "$extra" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
