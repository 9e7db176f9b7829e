#!/bin/bash
# Runs a command with the system-browser stand-in (stubs/browser.sh) registered as the XDG handler
# for http and https URLs, in a D-Bus session, so that java.awt.Desktop.browse reaches it through
# GIO; used only to run and try the program, and its tests, on this machine. The URLs it is given
# are recorded in $STUB_BROWSER_LOG (default stubs/run/browsed.txt).
# Usage: stubs/with-browser.sh <command> [args...]
set -e
STUBS=$(cd "$(dirname "$0")" && pwd)
RUN=$STUBS/run
export STUB_BROWSER_LOG=${STUB_BROWSER_LOG:-$RUN/browsed.txt}
export XDG_DATA_HOME=$RUN/xdg/data XDG_CONFIG_HOME=$RUN/xdg/config
mkdir -p "$XDG_DATA_HOME/applications" "$XDG_CONFIG_HOME"
cat > "$XDG_DATA_HOME/applications/stub-browser.desktop" <<DESKTOP
[Desktop Entry]
Type=Application
Name=Browser stand-in
Exec=$STUBS/browser.sh %u
MimeType=x-scheme-handler/http;x-scheme-handler/https;
NoDisplay=true
DESKTOP
cat > "$XDG_CONFIG_HOME/mimeapps.list" <<MIME
[Default Applications]
x-scheme-handler/http=stub-browser.desktop
x-scheme-handler/https=stub-browser.desktop
MIME
exec dbus-run-session -- "$@"
