#!/usr/bin/env bash
# Starts the stand-in library service (stubs/service), runs the given command, then stops the service.
cd "$(dirname "$0")/.." || exit 2
mkdir -p stubs/run
java stubs/service/LibraryService.java stubs/service/library-data.tsv stubs/run > stubs/run/service.log 2>&1 &
service=$!
trap 'kill $service 2>/dev/null' EXIT
until grep -q Listening stubs/run/service.log; do
	kill -0 $service 2>/dev/null || { cat stubs/run/service.log; exit 2; }
	sleep 1
done
"$@"
