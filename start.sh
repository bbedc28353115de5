#!/usr/bin/env bash
# Starts everything the gateway needs on this machine: memcached (127.0.0.1:11211), the ad-server
# stand-in (127.0.0.1:9090), the partner networks' stand-in (127.0.0.1:9091), the geocoder
# replacement (127.0.0.1:9092) and the web app in Jetty on port 8080 (context /nmg), with JMX on
# 127.0.0.1:${JMX_PORT:-9010}.
set -euo pipefail
cd "$(dirname "$0")"
command -v memcached >/dev/null || { apt-get update -qq && apt-get install -y -qq memcached; }
pgrep -x memcached >/dev/null || memcached -u root -l 127.0.0.1 -p 11211 -d
python3 stubs/servers/adserver.py 9090 2>/dev/null & stubs=$!
python3 stubs/servers/partners.py 9091 2>/dev/null & stubs="$stubs $!"
python3 stubs/servers/geocoder.py 9092 2>/dev/null & stubs="$stubs $!"
trap 'kill $stubs 2>/dev/null' EXIT
export MAVEN_OPTS="${MAVEN_OPTS:-} -Dcom.sun.management.jmxremote.port=${JMX_PORT:-9010} -Djava.rmi.server.hostname=127.0.0.1
  -Dcom.sun.management.jmxremote.authenticate=false -Dcom.sun.management.jmxremote.ssl=false"
mvn -B -DskipTests jetty:run-exploded
