#!/usr/bin/env python3
"""Recomputes the excludes list of pom.xml: compiles src/main/java with javac against Maven's class
path, leaves out every file that fails, and repeats until what is left compiles; then writes that list
between EXCLUDES-BEGIN and EXCLUDES-END. Run from the project root: python3 build-tools/excludes.py
  --cp            refresh the cached class path (after a dependency change)
  --from-current  start from the pom's current excludes instead of from none
The errors of each round are kept in /tmp/fix_<hash>/err_N.txt (err_1.txt holds every file's errors)."""
import glob, hashlib, os, re, shutil, subprocess, sys

root = os.getcwd()
T = '/tmp/fix_' + hashlib.md5(root.encode()).hexdigest()[:8]
os.makedirs(T, exist_ok=True)
subprocess.run(['mvn','-q','-o','generate-sources'],check=True)
if not glob.glob('target/classes/com/valvavo/android/util/LaunchConfig.class'):
    subprocess.run(['mvn','-q','-o','compile'],stdout=subprocess.DEVNULL,stderr=subprocess.DEVNULL)
cp = open(T+'/cp.txt').read().strip() if os.path.exists(T+'/cp.txt') else ''
if '--cp' in sys.argv or not cp:
    subprocess.run(['mvn','-q','dependency:build-classpath','-Dmdep.outputFile='+T+'/cp.txt','-Dmdep.includeScope=compile'],check=True,stdout=subprocess.DEVNULL)
    cp = open(T+'/cp.txt').read().strip()
# the Kotlin file's classes (LaunchConfig), which javac does not compile
kdir = T+'/kt'
os.makedirs(kdir, exist_ok=True)
for f in glob.glob('target/classes/com/valvavo/android/util/LaunchConfig*.class'):
    d = os.path.join(kdir, 'com/valvavo/android/util'); os.makedirs(d, exist_ok=True); shutil.copy(f, d)
# The AARs' classes: a copy of target/classes without the app's own packages
aarcp = T+'/aarcls'
if not os.path.isdir(aarcp) or '--cp' in sys.argv:
    shutil.rmtree(aarcp, ignore_errors=True)
    shutil.copytree('target/classes', aarcp, ignore=shutil.ignore_patterns())
    for p in ['com/valvavo','com/jalrafen','com/valdano','org/elnenor','com/taltavia']:
        shutil.rmtree(os.path.join(aarcp,p), ignore_errors=True)
classpath = ':'.join([kdir, aarcp, cp])
allsrc = sorted(glob.glob('src/main/java/**/*.java', recursive=True))
gen = sorted(glob.glob('target/generated-sources/r/**/*.java', recursive=True))
stubs = sorted(glob.glob('stubs/java/**/*.java', recursive=True))
pom = open('pom.xml').read()
m = re.search(r'(<!-- EXCLUDES-BEGIN[^>]*-->\n)(.*?)(\s*<!-- EXCLUDES-END -->)', pom, re.S)
cur = set(re.findall(r'<exclude>([^<]+)</exclude>', m.group(2)))
excluded = set(cur) if '--from-current' in sys.argv else set()
it = 0
while True:
    it += 1
    srcs = [s for s in allsrc if s[len('src/main/java/'):] not in excluded]
    open(T+'/srcs.txt','w').write('\n'.join(srcs+gen+stubs))
    out = T+'/out'; shutil.rmtree(out, ignore_errors=True); os.makedirs(out)
    r = subprocess.run(['javac','-nowarn','-proc:none','-encoding','UTF-8','--release','17','-XDshould-stop.ifError=FLOW','-Xmaxerrs','1000000','-d',out,'-cp',classpath,'@'+T+'/srcs.txt'],capture_output=True,text=True)
    bad = set()
    other = set()
    for line in r.stderr.splitlines():
        mm = re.match(r'^(\S+\.java):\d+: error:', line)
        if mm:
            f = mm.group(1)
            if f.startswith('src/main/java/'):
                bad.add(f[len('src/main/java/'):])
            else:
                other.add(f)
    print(f'iter {it}: {len(srcs)} sources, {len(bad)} failing, rc={r.returncode}', file=sys.stderr)
    if other:
        print('errors outside src/main/java:', sorted(other)[:20], file=sys.stderr)
        open(T+'/err.txt','w').write(r.stderr); sys.exit(2)
    if not bad:
        if r.returncode != 0:
            open(T+'/err.txt','w').write(r.stderr); print('rc!=0 without file errors', file=sys.stderr); sys.exit(3)
        break
    excluded |= bad
    open(T+'/err_%d.txt'%it,'w').write(r.stderr)
lines = ''.join('            <exclude>%s</exclude>\n' % e for e in sorted(excluded))
pom = pom[:m.start(2)] + lines.rstrip('\n') + pom[m.end(2):] if lines else pom[:m.start(2)] + pom[m.end(2):]
open('pom.xml','w').write(pom)
print(f'compiled {len(allsrc)-len(excluded)} of {len(allsrc)}; excluded {len(excluded)} (was {len(cur)})', file=sys.stderr)
