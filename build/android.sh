#!/usr/bin/env bash
# Android without Gradle, run by Maven in generate-sources: unpacks the aar dependencies that
# maven-dependency-plugin copied to target/aars (classes into target/classes, or target/test-classes
# for test-only aars) and builds the app's resources with Debian's aapt into target/app.ap_ and R.java.
set -euo pipefail
t=$1/target
src=$1/src/main
rm -rf "$t/aar"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
pkgs=()
for aar in "$t"/aars/all/*.aar; do
	name=$(basename "$aar" .aar)
	dir=$t/aar/$name
	unzip -q -o "$aar" -d "$dir"
	out=$t/test-classes
	[ -e "$t/aars/main/$name.aar" ] && out=$t/classes
	for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
		[ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
	done
	[ "$out" = "$t/classes" ] || continue
	pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
	if [ -d "$dir/res" ]; then
		# aapt 1 knows the Android 10 framework only
		find "$dir/res" -maxdepth 1 -type d -name '*-v3[0-9]*' -exec rm -rf {} +
		find "$dir/res" -name '*.xml' -exec sed -i -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' -e 's/android:lStar/lStar/g' {} +
		res+=(-S "$dir/res")
	fi
done
aapt package -f -m --auto-add-overlay -M "$src/AndroidManifest.xml" -S "$src/res" "${res[@]}" -A "$src/assets" \
	-I /usr/share/android-framework-res/framework-res.apk -F "$t/app.ap_" -J "$t/generated-sources/r" \
	--extra-packages "$(IFS=:; echo "${pkgs[*]}")"
