#!/bin/bash
# Starts the program on the host as the phone would and lets the PC stand-in talk to it:
#   stubs/run-host.sh COMMAND_FILE [STORAGE]
# Each non-empty line of COMMAND_FILE is one request "COMMAND[ ARGUMENT]"; its reply is printed
# after it. STORAGE, a folder, is the phone's storage (default: a new temporary folder), where the
# PC puts its restore files (_SamsungBnR_/MDG/) and finds the backups. The run is HostRun
# (stubs/test-java/com/evrevo/HostRun.java) on the test class path.
set -euo pipefail
commands=$(realpath "$1")
storage=${2:+$(realpath "$2")}
cd "$(dirname "$0")/.."
log=$(mktemp)
trap 'rm -f "$log"' EXIT
mvn -q -B -DskipTests test-compile >"$log" 2>&1 || { cat "$log"; exit 1; }
mvn -q -B dependency:build-classpath -Dmdep.outputFile=target/host.classpath >"$log" 2>&1 || { cat "$log"; exit 1; }
java -Drobolectric.usePreinstrumentedJars=false -Djava.library.path=target/native \
    -cp "target/test-classes:target/classes:$(cat target/host.classpath):target/aar/monitor/classes.jar" \
    com.evrevo.HostRun "$commands" ${storage:+"$storage"}
