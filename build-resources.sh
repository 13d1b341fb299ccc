#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the support library AARs (their classes onto the
# class paths, their resources for aapt), then makes R.java and target/resources.ap_ with aapt.
set -euo pipefail
cd "$(dirname "$0")"
target=target
gen=$target/generated-sources/r
unpacked=$target/aars/unpacked
rm -rf "$gen" "$unpacked" "$target/test-aar-classes"
mkdir -p "$gen" "$unpacked" "$target/classes" "$target/test-aar-classes"

res_args=()
packages=()
unpack() { # aar, folder its classes go to (the app's resources take only the main AARs')
	local dir=$unpacked/$(basename "$1" .aar)
	mkdir -p "$dir"
	unzip -q -o "$1" -d "$dir"
	if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d "$2"; fi
	rm -rf "$2/META-INF"
	if [ "$2" != "$target/classes" ]; then return; fi
	if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then res_args+=(-S "$dir/res"); fi
	if [ -s "$dir/R.txt" ]; then
		packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
	fi
}
for aar in "$target"/aars/main/*.aar; do unpack "$aar" "$target/classes"; done
for aar in "$target"/aars/test/*.aar; do [ -e "$aar" ] && unpack "$aar" "$target/test-aar-classes"; done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
	-M src/main/AndroidManifest.xml \
	-S src/main/res "${res_args[@]}" \
	-A src/main/assets \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$gen" --extra-packages "$extra" \
	-F "$target/resources.ap_"
# The project keeps its own Manifest.java.
rm -f "$gen/com/tortetor/flo/Manifest.java"
