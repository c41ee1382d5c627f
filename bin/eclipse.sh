#!/bin/bash
# Starts the Eclipse 4.26 IDE workbench (Debian's packages plus the bundles the build copied into target/platform)
# with the plug-in's bundle (target/com.privavik.eclipse.struts_*.jar) installed.
#   bin/eclipse.sh WORKSPACE [eclipse arguments...]      (run `mvn package` first)
# EXTRA_BUNDLES (space-separated jar paths) adds bundles, e.g. the test fragment.
set -e
top=$(cd "$(dirname "$0")/.." && pwd)
ws=${1:?usage: bin/eclipse.sh WORKSPACE [eclipse arguments...]}; shift
area=${ECLIPSE_AREA:-$top/target/eclipse}
J=/usr/share/java
rm -rf "$area"; mkdir -p "$area/configuration"
bundles="reference:file:$J/equinox-common.jar@2:start,reference:file:$J/org.apache.felix.scr.jar@2:start"
bundles="$bundles,reference:file:$J/equinox-event.jar@2:start,reference:file:$J/eclipse-core-runtime.jar@4:start"
for n in equinox-app equinox-registry equinox-preferences equinox-security equinox-bidi \
  eclipse-core-jobs eclipse-core-contenttype eclipse-core-expressions eclipse-core-commands eclipse-core-resources \
  eclipse-core-filesystem eclipse-core-filebuffers eclipse-core-net eclipse-core-databinding \
  eclipse-core-databinding-observable eclipse-core-databinding-property eclipse-core-variables \
  eclipse-help eclipse-text eclipse-urischeme \
  equinox-p2-core equinox-p2-engine equinox-p2-metadata equinox-p2-repository equinox-p2-metadata-repository \
  equinox-p2-artifact-repository equinox-p2-jarprocessor \
  eclipse-emf-common eclipse-emf-ecore eclipse-emf-ecore-xmi eclipse-emf-ecore-change \
  eclipse-e4-core-commands eclipse-e4-core-contexts eclipse-e4-core-di eclipse-e4-core-di-annotations \
  eclipse-e4-core-di-extensions eclipse-e4-core-di-extensions-supplier eclipse-e4-core-services eclipse-e4-emf-xpath \
  eclipse-e4-ui-bindings eclipse-e4-ui-css-core eclipse-e4-ui-css-swt eclipse-e4-ui-css-swt-theme eclipse-e4-ui-di \
  eclipse-e4-ui-dialogs eclipse-e4-ui-ide eclipse-e4-ui-model-workbench eclipse-e4-ui-services eclipse-e4-ui-widgets \
  eclipse-e4-ui-workbench eclipse-e4-ui-workbench-addons-swt eclipse-e4-ui-workbench-renderers-swt \
  eclipse-e4-ui-workbench-swt eclipse-e4-ui-workbench3 \
  eclipse-jface eclipse-jface-databinding eclipse-jface-text \
  eclipse-ui eclipse-ui-workbench eclipse-ui-ide eclipse-ui-ide-application eclipse-ui-navigator \
  eclipse-ui-navigator-resources eclipse-ui-views eclipse-ui-views-properties-tabbed eclipse-ui-editors \
  eclipse-ui-workbench-texteditor eclipse-ui-forms eclipse-ui-console \
  eclipse-ltk-core-refactoring eclipse-ltk-ui-refactoring eclipse-team-core eclipse-team-ui \
  eclipse-compare eclipse-compare-core eclipse-search eclipse-debug-core eclipse-debug-ui \
  eclipse-jdt-core eclipse-jdt-core-manipulation eclipse-jdt-ui eclipse-jdt-launching eclipse-jdt-debug \
  eclipse-wst-sse-core eclipse-wst-sse-ui eclipse-wst-xml-core eclipse-wst-xml-ui eclipse-wst-common-core \
  eclipse-wst-common-environment eclipse-wst-common-frameworks eclipse-wst-common-frameworks-ui \
  eclipse-wst-common-project-facet-core eclipse-wst-common-ui eclipse-wst-common-uriresolver \
  eclipse-wst-validation eclipse-wst-validation-ui eclipse-osgi-services \
  icu4j jna jna-platform atinject-jsr330-api geronimo-annotation-1.3-spec servlet-api commons-jxpath xz \
  xml-apis-ext batik-css batik-util batik-i18n batik-gui-util xercesImpl xml-resolver jdom1; do
  bundles="$bundles,reference:file:$J/$n.jar"
done
for f in "$top"/target/platform/*.jar $top/target/com.privavik.eclipse.struts_*.jar $EXTRA_BUNDLES; do
  bundles="$bundles,reference:file:$f"
done
cat > "$area/configuration/config.ini" <<INI
osgi.framework=file:$J/eclipse-osgi-3.18.200.jar
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
INI
exec java $JAVA_OPTS -jar $J/equinox-launcher.jar -install "$area" -configuration "$area/configuration" -data "$ws" \
  -consoleLog -nosplash -clean "$@"
