#!/usr/bin/env python3
"""Puts the AARs that Maven copied into target/aars on the class path and builds R and the
resource table with Debian's aapt (see README.md, "Build")."""
import glob, os, re, shutil, subprocess, sys, zipfile

target = sys.argv[1] if len(sys.argv) > 1 else "target"
root = os.path.dirname(os.path.abspath(target))
framework = "/usr/share/android-framework-res/framework-res.apk"


def unpack_jar(data, dest):
    import io
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if (name.endswith(".class") and not name.startswith("META-INF/")) or name.endswith(".kotlin_module"):
                jar.extract(name, dest)


def rewrite(res_dir):
    for path in glob.glob(os.path.join(res_dir, "**", "*.xml"), recursive=True):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            text = re.sub(r"<id name=", '<item type="id" name=', text)
            text = re.sub(r'(<item type="id" name="[^"]*")\s*/>', r"\1/>", text)
            text = re.sub(r'<attr format="[^"]*" name="android:', '<attr name="android:', text)
            text = re.sub(r'(<attr name="android:[^"]*")\s+format="[^"]*"', r"\1", text)
        else:
            text = text.replace('="@id/', '="@+id/')
        with open(path, "w", encoding="utf-8") as f:
            f.write(text)


def unpack(kind, classes):
    packages, res_dirs = [], []
    for aar in sorted(glob.glob(os.path.join(target, "aars", kind, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        with zipfile.ZipFile(aar) as z:
            names = z.namelist()
            for jar in [n for n in names if n == "classes.jar" or (n.startswith("libs/") and n.endswith(".jar"))]:
                unpack_jar(z.read(jar), classes)
            if kind != "main":
                continue
            r_txt = z.read("R.txt").decode() if "R.txt" in names else ""
            if any(n.startswith("res/") and not n.endswith("/") for n in names):
                res = os.path.join(target, "aars", "res", name)
                shutil.rmtree(res, ignore_errors=True)
                for n in names:
                    if n.startswith("res/") and not n.endswith("/"):
                        z.extract(n, os.path.join(target, "aars", "res", name + ".tmp"))
                os.rename(os.path.join(target, "aars", "res", name + ".tmp", "res"), res)
                shutil.rmtree(os.path.join(target, "aars", "res", name + ".tmp"))
                rewrite(res)
                res_dirs.append(res)
            if r_txt.strip():
                manifest = z.read("AndroidManifest.xml").decode()
                packages.append(re.search(r'package="([^"]+)"', manifest).group(1))
    return packages, res_dirs


inputs = sorted(glob.glob(os.path.join(target, "aars", "*", "*.aar")))
inputs += [os.path.join(d, f) for d, _, fs in os.walk(os.path.join(root, "src", "main", "res")) for f in fs]
inputs.append(os.path.join(root, "src", "main", "AndroidManifest.xml"))
stamp = "\n".join("%s %s" % (p, os.path.getmtime(p)) for p in inputs)
stamp_file = os.path.join(target, "android", "stamp")
if os.path.exists(stamp_file) and open(stamp_file).read() == stamp \
        and os.path.isdir(os.path.join(target, "classes", "androidx")):
    sys.exit(0)

packages, res_dirs = unpack("main", os.path.join(target, "classes"))
unpack("test", os.path.join(target, "test-classes"))
os.makedirs(os.path.join(target, "generated-sources", "r"), exist_ok=True)
os.makedirs(os.path.join(target, "android"), exist_ok=True)
cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-crunch",
       "-M", os.path.join(root, "src", "main", "AndroidManifest.xml"), "-I", framework,
       "-S", os.path.join(root, "src", "main", "res")]
for res in res_dirs:
    cmd += ["-S", res]
cmd += ["--custom-package", "com.renvirix", "--extra-packages", ":".join(sorted(set(packages))),
        "-J", os.path.join(target, "generated-sources", "r"),
        "-F", os.path.join(target, "android", "resources.ap_")]
subprocess.run(cmd, check=True)

config = os.path.join(target, "test-classes", "com", "android", "tools")
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, "test_config.properties"), "w") as f:
    f.write("android_merged_manifest=%s\n" % os.path.join(root, "src", "main", "AndroidManifest.xml"))
    f.write("android_resource_apk=%s\n" % os.path.abspath(os.path.join(target, "android", "resources.ap_")))
    f.write("android_custom_package=com.renvirix\n")
with open(stamp_file, "w") as f:
    f.write(stamp)
