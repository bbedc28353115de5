#!/usr/bin/env bash
# Starts everything the gateway needs on this machine: memcached (127.0.0.1:11211), the ad-server
# stand-in (127.0.0.1:9090) and the web app in Jetty on port 8080 (context /nmg).
set -euo pipefail
cd "$(dirname "$0")"
command -v memcached >/dev/null || { apt-get update -qq && apt-get install -y -qq memcached; }
pgrep -x memcached >/dev/null || memcached -u root -l 127.0.0.1 -p 11211 -d
python3 stubs/servers/adserver.py 9090 2>/dev/null &
trap 'kill $! 2>/dev/null' EXIT
mvn -B -DskipTests jetty:run-war
