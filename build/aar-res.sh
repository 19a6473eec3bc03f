#!/usr/bin/env bash
# Build step run by Maven (generate-sources): Maven puts no AAR on a class path and has no aapt, so this
# unpacks each AAR from target/aars, puts its classes into target/classes, compiles the app's and the
# libraries' res with Debian's aapt into target/app.ap_, compiles the R classes aapt generates, and makes the
# stand-in server's self-signed certificate (target/standin.p12) and the trust store that trusts it.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/aar $T/classes $T/r-src
res_args=() pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    # aapt v1 rejects the short tag <id name="..."/> in values
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=\("[^"]*"\) *\/>/<item type="id" name=\1\/>/g' {} + 2>/dev/null || true
    # material's time-picker layouts use forward @id references and constraintlayout 2 attributes aapt v1 rejects
    rm -f "$dir"/res/layout*/material_clock_period_toggle*.xml "$dir"/res/layout*/material_timepicker*.xml \
          "$dir"/res/layout*/material_textinput_timepicker.xml
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d $T/classes
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf $T/r-src && mkdir -p $T/r-src
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/r-src -F $T/app.ap_
javac -nowarn -d $T/classes $(find $T/r-src -name R.java)

if [ ! -f $T/standin.p12 ]; then
  keytool -genkeypair -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext san=ip:127.0.0.1,dns:localhost -storetype PKCS12 -keystore $T/standin.p12 -storepass changeit -keypass changeit
  keytool -exportcert -alias standin -keystore $T/standin.p12 -storepass changeit -file $T/standin.cer
  keytool -importcert -noprompt -alias standin -file $T/standin.cer -storetype PKCS12 \
    -keystore $T/truststore.p12 -storepass changeit
fi
