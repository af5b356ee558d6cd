#!/usr/bin/env bash
# Starts the local API server stand-in (standin.LocalApiServer), then the program, whose host names
# stubs/hosts points at this machine and whose PDF check trusts the stand-in's CA. The program's
# arguments are handed through, e.g.
#   stubs/run.sh -sign /path/to/file
set -e
cd "$(dirname "$0")/.."
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
java -cp "$CP" standin.LocalApiServer &
SERVER=$!
trap 'kill $SERVER' EXIT
java -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore="$HOME/.standin-token/ca.jks" -cp "$CP" md.cts.moldsign.msccm.MoldSignClientCardManagement "$@"
