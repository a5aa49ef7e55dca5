#!/usr/bin/env python3
"""Android build steps that Maven has no plug-in for, run in generate-sources.

1. Unpacks each AAR on the class path (target/aar-paths.txt): its classes.jar and libs/*.jar go
   into target/classes, its res/ into target/aar/<name>/res (patched for aapt 1). AARs that only
   the tests use (target/aar-test-paths.txt) go into target/test-classes.
2. Runs Debian's aapt over the app's and the libraries' resources: R.java for the app, R.txt, and
   the resource table (target/resources.ap_) that Robolectric reads.
3. Writes one R.java per library package, with the app's final ids.
4. Writes Robolectric's test_config.properties.
5. Builds the native config library (src/main/c) into target/native.
"""
import os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
APP_PACKAGE = 'com.torlaria.mobile'

target = os.path.abspath(sys.argv[1])
base = os.path.abspath(sys.argv[2])
aar_root = os.path.join(target, 'aar')
classes = os.path.join(target, 'classes')
gen = os.path.join(target, 'generated-sources', 'r')
symbols = os.path.join(target, 'aapt')


def unpack(aar, classes):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(aar_root, name)
    if not os.path.isdir(out):
        with zipfile.ZipFile(aar) as z:
            z.extractall(out + '.tmp')
        patch_res(os.path.join(out + '.tmp', 'res'))
        os.rename(out + '.tmp', out)
    jars = [os.path.join(out, 'classes.jar')]
    libs = os.path.join(out, 'libs')
    if os.path.isdir(libs):
        jars += [os.path.join(libs, j) for j in sorted(os.listdir(libs)) if j.endswith('.jar')]
    for jar in jars:
        if os.path.isfile(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.upper() != 'META-INF/MANIFEST.MF' and not entry.endswith('/'):
                        z.extract(entry, classes)
    return out


def read_paths(name):
    with open(os.path.join(target, name)) as fh:
        return [p for p in fh.read().strip().split(os.pathsep) if p.endswith('.aar')]


def patch_res(res):
    """aapt 1 rejects three things newer AARs use; patch the unpacked copies."""
    if not os.path.isdir(res):
        return
    for folder in os.listdir(res):
        for f in os.listdir(os.path.join(res, folder)):
            path = os.path.join(res, folder, f)
            if not f.endswith('.xml'):
                continue
            with open(path, encoding='utf-8') as fh:
                text = fh.read()
            new = text
            if folder.startswith('values'):
                new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
                new = re.sub(r'(<attr name="android:[^"]+")\s+format="[^"]*"', r'\1', new)
                new = re.sub(r'<attr format="[^"]*" (name="android:[^"]+")', r'<attr \1', new)
            else:
                new = new.replace('"@id/', '"@+id/')
            if new != text:
                with open(path, 'w', encoding='utf-8') as fh:
                    fh.write(new)


def read_symbols(path):
    table = {}
    with open(path) as fh:
        for line in fh:
            kind, rtype, name, value = line.rstrip('\n').split(' ', 3)
            table[(rtype, name)] = (kind, value)
    return table


def write_r(package, names, app):
    lines = ['package %s;' % package, '', 'public final class R {']
    by_type = {}
    for rtype, name in names:
        if (rtype, name) in app:
            by_type.setdefault(rtype, []).append((name,) + app[(rtype, name)])
    for rtype in sorted(by_type):
        lines.append('    public static final class %s {' % rtype)
        for name, kind, value in by_type[rtype]:
            lines.append('        public static final %s %s = %s;' % (kind, name, value))
        lines.append('    }')
    lines.append('}')
    out = os.path.join(gen, *package.split('.'))
    os.makedirs(out, exist_ok=True)
    with open(os.path.join(out, 'R.java'), 'w') as fh:
        fh.write('\n'.join(lines) + '\n')


def main():
    os.makedirs(classes, exist_ok=True)
    aars, test_aars = [read_paths(name) for name in ('aar-paths.txt', 'aar-test-paths.txt')]
    unpacked = [unpack(a, classes) for a in aars]
    for aar in set(test_aars) - set(aars):
        unpack(aar, os.path.join(target, 'test-classes'))

    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    os.makedirs(symbols, exist_ok=True)
    manifest = os.path.join(base, 'src', 'main', 'AndroidManifest.xml')
    res_dirs = [os.path.join(base, 'src', 'main', 'res')]
    res_dirs += [os.path.join(u, 'res') for u in unpacked if os.path.isdir(os.path.join(u, 'res'))]
    command = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
               '-M', manifest, '-I', FRAMEWORK, '-J', gen, '--output-text-symbols', symbols,
               '-F', os.path.join(target, 'resources.ap_')]
    for d in res_dirs:
        command += ['-S', d]
    subprocess.run(command, check=True)

    app = read_symbols(os.path.join(symbols, 'R.txt'))
    packages = {}
    for u in unpacked:
        rtxt = os.path.join(u, 'R.txt')
        if not os.path.isfile(rtxt) or os.path.getsize(rtxt) == 0:
            continue
        with open(os.path.join(u, 'AndroidManifest.xml'), encoding='utf-8') as fh:
            package = re.search(r'package="([^"]+)"', fh.read()).group(1)
        if package != APP_PACKAGE:
            packages.setdefault(package, set()).update(read_symbols(rtxt))
    for package, names in packages.items():
        write_r(package, sorted(names), app)

    config_dir = os.path.join(target, 'test-classes', 'com', 'android', 'tools')
    os.makedirs(config_dir, exist_ok=True)
    with open(os.path.join(config_dir, 'test_config.properties'), 'w') as fh:
        fh.write('android_merged_manifest=%s\n' % manifest)
        fh.write('android_resource_apk=%s\n' % os.path.join(target, 'resources.ap_'))
        fh.write('android_custom_package=%s\n' % APP_PACKAGE)

    java_home = os.environ.get('JAVA_HOME') or os.path.dirname(os.path.dirname(
        os.path.realpath(shutil.which('javac'))))
    native = os.path.join(target, 'native')
    os.makedirs(native, exist_ok=True)
    subprocess.run(['gcc', '-shared', '-fPIC', '-O2',
                    '-I' + os.path.join(java_home, 'include'),
                    '-I' + os.path.join(java_home, 'include', 'linux'),
                    '-o', os.path.join(native, 'libapi_config.so'),
                    os.path.join(base, 'src', 'main', 'c', 'api_config.c')], check=True)


if __name__ == '__main__':
    main()
