#!/bin/bash
# Links src/main/res with the res/ folders of the libraries (unzipped by android-libs) into
# R.java files, one per package, and the resource apk that Robolectric loads; then unzips the
# classes of the test libraries that come as AARs (androidx.test).
set -e
cd "$(dirname "$0")"
res=(); packages=()
for dir in ../android-libs/target/aar/*/; do
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -rf target/generated-sources/r && mkdir -p target/generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J target/generated-sources/r -F target/resources.ap_
mkdir -p target/test-aar-classes
for aar in target/test-aar/*.aar; do
    unzip -q -o -p "$aar" classes.jar > target/test-aar.jar
    unzip -q -o target/test-aar.jar -d target/test-aar-classes
done
rm -f target/test-aar.jar
