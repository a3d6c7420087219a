#!/usr/bin/env bash
# Builds the bundle, lays out an Equinox runtime in target/runtime (plugins/, configuration/,
# the native device stand-ins in the install folder) and starts the application in it.
# Extra arguments go to the application, e.g. ./start.sh -dry-run
set -euo pipefail
cd "$(dirname "$0")"
runtime="$PWD/target/runtime"
mvn -q -B -DskipTests package dependency:copy-dependencies \
	-DincludeScope=runtime -DoutputDirectory="$runtime/plugins"
cp target/com.pelnelio.customizer-*.jar "$runtime/plugins/"
cp target/native/*.so "$runtime/"
mkdir -p "$runtime/configuration"
bundles=""
for jar in "$runtime"/plugins/*.jar; do
	name=$(basename "$jar")
	case "$name" in
		org.eclipse.osgi-[0-9]*) framework="$jar"; continue ;;
		org.eclipse.equinox.launcher-*) launcher="$jar"; continue ;;
		org.eclipse.equinox.common-*) start="@2:start" ;;
		org.eclipse.core.runtime-*) start="@start" ;;
		*) start="" ;;
	esac
	bundles="${bundles:+$bundles,}reference:file:$jar$start"
done
cat > "$runtime/configuration/config.ini" <<INI
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
osgi.framework=file:$framework
eclipse.application=com.pelnelio.customizer.application
org.osgi.service.log.admin.loglevel=INFO
INI
exec java -jar "$launcher" -configuration "$runtime/configuration" -consoleLog "$@"
