#!/bin/bash
# Starts the Dashboard with its stand-ins, used only to run and try the program on this machine:
# builds, makes the certificate and hosts file under stubs/run/, starts the Dashboard (under
# stubs/with-browser.sh, for the system browser) in the background once the back-service stand-in
# listens, and runs that stand-in in the foreground (type reopen, license, drop or quit). Dashboard output: stubs/run/dashboard.log; URLs
# given to the system browser: stubs/run/browsed.txt.
# Usage: stubs/start.sh [port]   (without a display: xvfb-run -a stubs/start.sh [port])
set -e
cd "$(dirname "$0")/.."
ROOT=$(pwd)
PORT=${1:-47800}
RUN=$ROOT/stubs/run
PASS=changeit
HOSTS="www.vendor.example parents.vendor.example www.acme.example parents.acme.example close.portal.example"

mvn -q -B install -DskipTests
mkdir -p "$RUN"

if [ ! -f "$RUN/keystore.p12" ]; then
  rm -f "$RUN/truststore.p12"
  SAN=$(printf 'dns:%s,' $HOSTS)
  keytool -genkeypair -alias stand-in -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=www.vendor.example" \
    -ext "SAN=${SAN%,}" -keystore "$RUN/keystore.p12" -storetype PKCS12 -storepass $PASS -keypass $PASS
fi
if [ ! -f "$RUN/truststore.p12" ]; then
  keytool -exportcert -rfc -alias stand-in -keystore "$RUN/keystore.p12" -storepass $PASS -file "$RUN/stand-in.cer"
  keytool -importcert -noprompt -alias stand-in -file "$RUN/stand-in.cer" -keystore "$RUN/truststore.p12" \
    -storetype PKCS12 -storepass $PASS
fi
{ echo "127.0.0.1 localhost"; for h in $HOSTS; do echo "127.0.0.1 $h"; done; } > "$RUN/hosts"

mvn -q -B dependency:build-classpath -pl stubs -Dmdep.outputFile="$RUN/classpath.txt"
ALL=$(cat "$RUN/classpath.txt")
MP=""
CP=""
IFS=: read -ra JARS <<< "$ALL"
for j in "${JARS[@]}"; do
  case "$(basename "$j")" in
    javafx-*) MP="$MP${MP:+:}$j" ;;
    *) CP="$CP${CP:+:}$j" ;;
  esac
done

# The Dashboard: in its own session (setsid) so that it can be stopped as a group when the stand-in ends.
setsid bash -c '
  for i in $(seq 1 600); do (exec 3<>/dev/tcp/127.0.0.1/'"$PORT"') 2>/dev/null && break; sleep 0.1; done
  exec "$6/stubs/with-browser.sh" java --module-path "$1" --add-modules javafx.controls,javafx.fxml,javafx.web,javafx.swing \
    -cp "$2" -Djdk.net.hosts.file="$3/hosts" -Djavax.net.ssl.trustStore="$3/truststore.p12" \
    -Djavax.net.ssl.trustStorePassword="$4" -Djavax.net.ssl.trustStoreType=PKCS12 \
    com.garvivel.desktop.dashboard.Dashboard "$5"' dashboard "$MP" "$CP" "$RUN" "$PASS" "$PORT" "$ROOT" > "$RUN/dashboard.log" 2>&1 &
DASHBOARD=$!
trap 'kill -- -$DASHBOARD 2>/dev/null || true' EXIT
trap 'exit 130' INT TERM HUP
echo "Dashboard starting in the background (output in $RUN/dashboard.log)"

java -cp "$ROOT/stubs/target/classes:$ALL" -Dstubs.keystore="$RUN/keystore.p12" -Dstubs.keystorePassword=$PASS \
  stubs.BackServiceKt "$PORT" stubs/data.json
