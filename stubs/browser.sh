#!/bin/sh
# Stand-in for the system browser, used only to run and try the program on this machine: the XDG
# handler for http and https URLs that stubs/with-browser.sh registers (so java.awt.Desktop.browse
# reaches it through GIO). It opens nothing: it appends each URL it is given, one a line, to the record file
# (stubs/run/browsed.txt, or $STUB_BROWSER_LOG) and prints it.
log="${STUB_BROWSER_LOG:-$(cd "$(dirname "$0")" && pwd)/run/browsed.txt}"
mkdir -p "$(dirname "$log")"
printf '%s\n' "$1" >> "$log"
echo "browser stand-in: $1"
