#!/usr/bin/env python3
"""Compiles src/main/res into a resource apk whose ids are the ones R.java gives.

R.java is the hand-kept source of ids. This copies res/ into BUILD/res, writes
values/public.xml there for every resource that res/ holds (and declares each @+id
as a public id), runs aapt, and writes Robolectric's test_config.properties.

usage: build/resources.py BUILD_DIR FRAMEWORK_RES_APK
"""
import os
import re
import shutil
import subprocess
import sys

ROOT = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
MAIN = os.path.join(ROOT, "src", "main")
R_JAVA = os.path.join(MAIN, "java", "com", "fenvetra", "android", "alpha", "R.java")
PACKAGE = "com.fenvetra.android.alpha"
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "integer": "integer",
              "array": "array", "string-array": "array", "integer-array": "array",
              "style": "style", "fraction": "fraction", "attr": "attr"}


def r_ids():
    ids, kind = {}, None
    for line in open(R_JAVA, encoding="utf-8"):
        m = re.match(r"\s*public static final class (\w+)", line)
        if m:
            kind = m.group(1)
            continue
        m = re.match(r"\s*public (?:static final|final static) int (\w+)\s*=\s*(0x[0-9a-fA-F]+);", line)
        if m:
            ids[(kind, m.group(1))] = m.group(2)
    return ids


def resources(res):
    """{(type, name as in R): name as in res} of every resource res/ holds, and the @+id names."""
    found, new_ids, declared = {}, set(), set()
    for folder in sorted(os.listdir(res)):
        kind = folder.split("-")[0]
        for name in sorted(os.listdir(os.path.join(res, folder))):
            path = os.path.join(res, folder, name)
            text = open(path, encoding="utf-8", errors="replace").read() if name.endswith(".xml") else ""
            new_ids.update(re.findall(r"@\+id/(\w+)", text))
            if kind != "values":
                base = name.split(".")[0]
                found[(kind, base)] = base
                continue
            for tag, rname in re.findall(r"<([\w-]+)\s+name=\"([\w.]+)\"", text):
                if tag in VALUE_TAGS:
                    found[(VALUE_TAGS[tag], rname.replace(".", "_"))] = rname
            for kind2, rname in re.findall(r"<item\s+type=\"(\w+)\"\s+name=\"([\w.]+)\"", text):
                found[(kind2, rname)] = rname
                if kind2 == "id":
                    declared.add(rname)
    for name in new_ids:
        found[("id", name)] = name
    return found, new_ids - declared


def main():
    build, framework = sys.argv[1], sys.argv[2]
    res = os.path.join(build, "res")
    shutil.rmtree(res, ignore_errors=True)
    shutil.copytree(os.path.join(MAIN, "res"), res)
    ids = r_ids()
    found, new_ids = resources(res)
    unknown = sorted(k for k in found if k not in ids)
    if unknown:
        sys.exit("resources.py: not in R.java: %s" % unknown)
    with open(os.path.join(res, "values", "public.xml"), "w", encoding="utf-8") as out:
        out.write("<resources>\n")
        for name in sorted(new_ids):
            out.write('    <item type="id" name="%s"/>\n' % name)
        for (kind, rname), name in sorted(found.items()):
            out.write('    <public type="%s" name="%s" id="%s"/>\n' % (kind, name, ids[(kind, rname)]))
        out.write("</resources>\n")
    apk = os.path.join(build, "resources.ap_")
    command = ["aapt", "package", "-f", "-M", os.path.join(MAIN, "AndroidManifest.xml"),
               "-S", res, "-I", framework, "-F", apk]
    if os.path.isdir(os.path.join(MAIN, "assets")):
        command += ["-A", os.path.join(MAIN, "assets")]
    subprocess.run(command, check=True)
    config = os.path.join(build, "test-classes", "com", "android", "tools")
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, "test_config.properties"), "w", encoding="utf-8") as out:
        out.write("android_merged_manifest=%s\n" % os.path.join(MAIN, "AndroidManifest.xml"))
        out.write("android_resource_apk=%s\n" % apk)
        out.write("android_custom_package=%s\n" % PACKAGE)


if __name__ == "__main__":
    main()
