#!/bin/bash
# Starts the app on this machine: the stub server, then MainActivity under Robolectric (start/StartApp.java).
# ./start.sh            online start: Home, then Latest after 3 s; prints the screen, saves target/start.png
# ./start.sh --offline  the same, then a second start with the network off, from the first one's cache
set -e
cd "$(dirname "$0")"
java stubs/server/WallpaperServer.java 8089 stubs/server &
server=$!
trap 'kill $server' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/8089) 2>/dev/null; do sleep 0.2; done
mvn -q -B -Pstart test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
    -Dstart.offline=$([ "$1" = --offline ] && echo true || echo false) -DtrimStackTrace=false
