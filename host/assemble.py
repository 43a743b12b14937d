#!/usr/bin/env python3
"""Assembles the workbench from host/target/bundles (filled by `mvn package`): copies every bundle to
plugins/<Bundle-SymbolicName>_<Bundle-Version>.jar, wraps the batik and xml-apis-ext jars (plain jars on Maven
Central) into one bundle org.apache.batik.css, and writes configuration/config.ini."""
import glob, os, re, shutil, sys, zipfile

host = os.path.dirname(os.path.abspath(__file__))
plugins, config = os.path.join(host, "plugins"), os.path.join(host, "configuration")
WRAPPED = ("batik-", "xml-apis-ext-", "xmlgraphics-commons-")
START = {"org.eclipse.equinox.common": "@2:start", "org.apache.felix.scr": "@2:start",
         "org.eclipse.equinox.event": "@2:start", "org.apache.aries.spifly.dynamic.bundle": "@2:start",
         "org.eclipse.core.runtime": "@start"}


def headers(jar):
    with zipfile.ZipFile(jar) as z:
        try:
            text = z.read("META-INF/MANIFEST.MF").decode("utf-8", "replace")
        except KeyError:
            return {}
    text = re.sub(r"\r?\n ", "", text)
    return dict(line.split(": ", 1) for line in text.splitlines() if ": " in line)


def wrap(jars, target):
    packages, seen = set(), set()
    with zipfile.ZipFile(target, "w", zipfile.ZIP_DEFLATED) as out:
        for jar in jars:
            with zipfile.ZipFile(jar) as z:
                for name in z.namelist():
                    if name.startswith("META-INF/") or name.endswith("/") or name in seen:
                        continue
                    seen.add(name)
                    out.writestr(name, z.read(name))
                    if name.endswith(".class"):
                        packages.add(name.rsplit("/", 1)[0].replace("/", "."))
        exports = ",".join(p + (';version="1.3.0"' if p.startswith("org.w3c.css.sac") else "")
                           for p in sorted(packages))
        manifest = ("Manifest-Version: 1.0\nBundle-ManifestVersion: 2\nBundle-SymbolicName: org.apache.batik.css\n"
                    "Bundle-Version: 1.19.0\nExport-Package: " + exports + "\n")
        out.writestr("META-INF/MANIFEST.MF", manifest)


def main():
    source = os.path.join(host, "target", "bundles")
    shutil.rmtree(plugins, ignore_errors=True)
    os.makedirs(plugins)
    os.makedirs(config, exist_ok=True)
    entries, wrapped = [], []
    for jar in sorted(glob.glob(os.path.join(source, "*.jar"))):
        if os.path.basename(jar).startswith(WRAPPED):
            wrapped.append(jar)
            continue
        h = headers(jar)
        if "Bundle-SymbolicName" not in h:
            continue
        name = h["Bundle-SymbolicName"].split(";")[0].strip()
        target = os.path.join(plugins, "%s_%s.jar" % (name, h.get("Bundle-Version", "0.0.0").strip()))
        shutil.copy(jar, target)
        if name not in ("org.eclipse.osgi", "org.eclipse.equinox.launcher"):
            entries.append("reference:file:" + target + START.get(name, ""))
    target = os.path.join(plugins, "org.apache.batik.css_1.19.0.jar")
    wrap(wrapped, target)
    entries.append("reference:file:" + target)
    with open(os.path.join(config, "config.ini"), "w") as f:
        f.write("osgi.bundles=" + ",\\\n  ".join(entries) + "\n")
        f.write("osgi.bundles.defaultStartLevel=4\n")
        f.write("eclipse.application=org.eclipse.ui.ide.workbench\n")
        f.write("eclipse.product=org.eclipse.platform.ide\n")


if __name__ == "__main__":
    sys.exit(main())
