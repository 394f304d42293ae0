#!/bin/sh
# Runs the stand-in backend (stubs/server, com.dorrorel.im.server.BackendServer) on a port, default 18080;
# VERSION is what its version file announces (default 1.0.0, the app's own: no update is offered).
# Point the app at it with -Ddorrorel.server=http://127.0.0.1:PORT
# Usage: stubs/run-server.sh [PORT [VERSION]]
set -e
cd "$(dirname "$0")/.."
PORT=${1:-18080}
VERSION=${2:-1.0.0}
mvn -q test-compile
mvn -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/server.classpath
exec java -cp "target/test-classes:target/classes:$(cat target/server.classpath)" com.dorrorel.im.server.BackendServer "$PORT" "$VERSION"
