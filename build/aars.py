"""Unpacks the AAR dependencies for a plain Maven build and runs Debian's aapt.

Each AAR's classes.jar (and libs/*.jar) goes into target/classes, so javac and the tests
see it; its res/ is copied with the rewrites aapt v1 needs against the API 29 framework
(GUIDE.md, "Build"); then aapt makes R for the app and the libraries and the resource apk,
and test_config.properties tells Robolectric where they are.
"""
import os, re, shutil, subprocess, sys, zipfile

framework = sys.argv[1]
root = os.getcwd()
target = os.path.join(root, 'target')
classes = os.path.join(target, 'classes')
unpacked = os.path.join(target, 'aar')
os.makedirs(classes, exist_ok=True)


def qualified_above_29(name):
    m = re.search(r'-v(\d+)$', name)
    return m is not None and int(m.group(1)) > 29


def own(entry):
    # a class the project has in source (material's internal copies) comes from the project, not the jar
    top = entry.split('$')[0].replace('.class', '')
    return any(os.path.exists(os.path.join(root, d, top + '.java')) for d in ('src/main/java', 'stubs'))


def rewrite(text, macros):
    text = re.sub(r'<attr name="android:lStar"\s*/>', '<attr name="android_lStar" format="float"/>', text)
    text = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', text)
    text = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"', r'<attr name="\1"', text)
    text = re.sub(r'<attr name="(android:[^"]+)" format="[^"]*"', r'<attr name="\1"', text)
    text = re.sub(r'<dimen name="([^"]+)">([^<]*%)</dimen>', r'<item type="dimen" format="fraction" name="\1">\2</item>', text)
    text = text.replace('"@id/', '"@+id/').replace('>@id/', '>@+id/')
    text = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', '', text)
    return re.sub(r'@macro/([\w.]+)', lambda m: macros[m.group(1)], text)


packages, res_dirs, macros = [], [], {}
for aar in sorted(os.listdir(os.path.join(target, 'aars'))):
    name = aar[:-4]
    out = os.path.join(unpacked, name)
    with zipfile.ZipFile(os.path.join(target, 'aars', aar)) as z:
        z.extractall(out)
    for jar in ['classes.jar'] + ['libs/' + j for j in os.listdir(os.path.join(out, 'libs'))] if os.path.isdir(os.path.join(out, 'libs')) else ['classes.jar']:
        if os.path.exists(os.path.join(out, jar)):
            with zipfile.ZipFile(os.path.join(out, jar)) as z:
                z.extractall(classes, [n for n in z.namelist() if not n.startswith('META-INF/') and not own(n)])
    manifest = open(os.path.join(out, 'AndroidManifest.xml'), encoding='utf-8').read()
    package = re.search(r'package="([^"]+)"', manifest).group(1)
    res = os.path.join(out, 'res')
    if os.path.isdir(res) and os.listdir(res):
        packages.append(package)
        res_dirs.append(res)
        for d in os.listdir(res):
            if d.startswith('values'):
                for f in os.listdir(os.path.join(res, d)):
                    text = open(os.path.join(res, d, f), encoding='utf-8').read()
                    macros.update(re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', text))

for res in res_dirs:
    for d in os.listdir(res):
        path = os.path.join(res, d)
        if qualified_above_29(d):
            shutil.rmtree(path)
            continue
        for f in os.listdir(path):
            if f.endswith('.xml'):
                p = os.path.join(path, f)
                text = open(p, encoding='utf-8').read()
                new = rewrite(text, macros)
                if new != text:
                    open(p, 'w', encoding='utf-8').write(new)

gen = os.path.join(target, 'generated-sources', 'r')
os.makedirs(gen, exist_ok=True)
manifest = os.path.join(root, 'src', 'main', 'AndroidManifest.xml')
apk = os.path.join(target, 'resources.ap_')
cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--non-constant-id', '-M', manifest, '-I', framework,
       '-S', os.path.join(root, 'src', 'main', 'res')]
for res in res_dirs:
    cmd += ['-S', res]
if os.path.isdir(os.path.join(root, 'src', 'main', 'assets')):
    cmd += ['-A', os.path.join(root, 'src', 'main', 'assets')]
cmd += ['--extra-packages', ':'.join(sorted(set(packages))), '-J', gen, '-F', apk]
subprocess.run(cmd, check=True)

config = os.path.join(classes, 'com', 'android', 'tools')
os.makedirs(config, exist_ok=True)
with open(os.path.join(config, 'test_config.properties'), 'w') as f:
    f.write('android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.jaltelin.gay\n'
            % (manifest, apk))
