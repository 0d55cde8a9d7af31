#!/bin/sh
# Starts the Command-line Test Orchestrator in this directory, the run directory that holds
# edb-cto.jar, lib/ and the default folders conf, testcases, expected-results, actual-results and logs.
cd "$(dirname "$0")" || exit 1
exec java -cp "edb-cto.jar:lib/*" com.drararix.cto.TestSuiteMain "$@"
