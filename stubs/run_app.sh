#!/bin/bash
# Starts the two stand-in servers on loopback, then the app from StartActivity under Robolectric
# (AppLauncher) with backend.url and covid.url pointing at them. It prints the texts of the
# screen that opens and saves it as app/target/screen.png.
set -e
cd "$(dirname "$0")/.."
python3 stubs/backend_server.py 18081 stubs/users.json & backend=$!
python3 stubs/covid_server.py 18082 stubs/countries.json & covid=$!
trap 'kill $backend $covid' EXIT
mvn -q -B install -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
    -Dbackend.url=http://127.0.0.1:18081/ -Dcovid.url=http://127.0.0.1:18082/
