#!/bin/bash
# Unzips each AAR that Maven copied to target/aar into target/aar/<name>/ (res/ and manifest for
# aapt) and merges its classes.jar and libs/*.jar into this module's classes.
set -e
cd "$(dirname "$0")/target"
mkdir -p classes
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d classes; fi
    done
    # Debian's aapt rejects <id name="…"/> in values files.
    if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*' -name '*.xml' \
            -exec sed -i -E 's#<id name="([^"]*)"[^/]*/>#<item type="id" name="\1"/>#g' {} +
    fi
done
