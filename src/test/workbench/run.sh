#!/bin/bash
# Builds the test fragment (src/test/workbench) and runs its tests inside a real Eclipse workbench with the plug-in,
# on its own Xvfb display. Needs `mvn package` first. Prints "N passed, N failed"; exits non-zero when a test fails.
# TEST=NameTest runs only that test class.
set -eo pipefail
top=$(cd "$(dirname "$0")/../../.." && pwd)
cd "$top"
out=target/workbench-tests
rm -rf $out target/test-workspace; mkdir -p $out/classes
[ -f target/cp.txt ] || mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp.txt
find src/test/workbench/java -name '*.java' > $out/files
javac -nowarn -encoding UTF-8 --release 17 -proc:none -cp "$(cat target/cp.txt):target/classes:$(echo target/platform/*.jar | tr " " :)" -d $out/classes @$out/files
cp src/test/workbench/fragment.xml $out/classes/
[ -d src/test/workbench/data ] && cp -r src/test/workbench/data $out/classes/
jar cfm target/com.privavik.eclipse.struts.tests.jar src/test/workbench/META-INF/MANIFEST.MF -C $out/classes .
JAVA_OPTS=${TEST:+-Dtest=$TEST} EXTRA_BUNDLES=$top/target/com.privavik.eclipse.struts.tests.jar ECLIPSE_AREA=$top/target/test-eclipse \
  xvfb-run -a -s "-screen 0 1280x1024x24" bin/eclipse.sh "$top/target/test-workspace" \
  -application com.privavik.eclipse.struts.testrunner 2>&1 | tee target/workbench-tests.log
grep -E '^[0-9]+ passed, [0-9]+ failed$' target/workbench-tests.log | tail -1
