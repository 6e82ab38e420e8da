#!/bin/bash
# Compiles the stand-ins for the maker's native libraries (stubs/native/*.c) with gcc against the
# JDK's JNI headers into target/native/lib<name>.so, which the tests find through java.library.path.
set -euo pipefail
JAVA_HOME_DIR="$1"
OUT=target/native
mkdir -p "$OUT"
inc="$JAVA_HOME_DIR/include"
[ -f "$inc/jni.h" ] || inc="$(dirname "$JAVA_HOME_DIR")/include"
for c in stubs/native/*.c; do
    name=$(basename "$c" .c)
    gcc -shared -fPIC -O2 -I"$inc" -I"$inc/linux" -o "$OUT/lib$name.so" "$c"
done
