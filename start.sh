#!/usr/bin/env bash
# The start: builds the app, then runs it under Robolectric with the stand-in servers on 127.0.0.1;
# Unity's calls are read from standard input (see README). An argument names another launch activity.
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/start.classpath -Dmdep.includeScope=test
exec java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:$(cat target/start.classpath)" com.obterex.start.Start "$@"
