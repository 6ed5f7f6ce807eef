#!/usr/bin/env python3
"""Writes the README's left-out section: each left-out file and why."""
import os, re, sys, collections
ROOT = sys.argv[1] if len(sys.argv) > 1 else '/work/main'
os.chdir(ROOT)
lib = set(l.strip().replace('$', '.') for l in open('/work/dev/libclasses.txt'))
libpk = set(c.rsplit('.', 1)[0] for c in lib)
left = [l.strip() for l in open('left-out.txt') if l.strip() and not l.startswith('#')]
leftset = set(left)
allsrc = []
import glob
for d, _, fs in list(os.walk('src/main/java')) + list(os.walk('src/test/kotlin')) + [w for r in glob.glob('stubs/*/src') for w in os.walk(r)]:
    for f in fs:
        if f.endswith(('.kt', '.java')): allsrc.append(os.path.join(d, f))
# FQN -> file (by package + declared top-level class names ~ file name)
fq = {}
for p in allsrc:
    txt = open(p, errors='replace').read()
    m = re.search(r'^\s*package\s+([\w.]+)', txt, re.M)
    pkg = m.group(1) if m else ''
    names = set(re.findall(r'^(?:public |internal |private |abstract |open |final |data |sealed |enum |annotation |inline |value )*(?:class|interface|object|enum class|@interface)\s+(\w+)', txt, re.M))
    names.add(os.path.basename(p).split('.')[0])
    for n in names: fq[f'{pkg}.{n}' if pkg else n] = p
cur = [(l.split('\t')[0], l.split('\t')[1].strip()) for l in open('/work/dev/curated.txt') if '\t' in l]
def curated(p):
    if re.search(r'LibraryCopies\.(kt|java)$', p):
        return 'the parts the reconstruction took out of %s so that it builds (library copies and dead code), kept as they stood in the first commit' % os.path.basename(p).replace('LibraryCopies', '')
    for pre, why in cur:
        if p.startswith(pre): return why
def short(f):
    return f.rsplit('.', 1)[-1] if '.' in f else f
out = []
for p in sorted(left):
    why = curated(p)
    if not why:
        txt = open(p, errors='replace').read()
        miss, waits = [], []
        for imp in re.findall(r'^import\s+(?:static\s+)?([\w.$]+)', txt, re.M):
            imp = imp.replace('$', '.')
            if imp.startswith(('java.', 'javax.', 'kotlin.', 'org.w3c.', 'org.xml.', 'org.json.', 'org.junit.', 'org.robolectric.', 'androidx.test.', 'com.sun.')): continue
            if imp == 'com.galmefen.piano.keyboard.R': miss.append('its resources (R)'); continue
            if imp in lib or imp.rsplit('.', 1)[0] in lib: continue
            parts = imp.split('.')
            hit = None
            for k in range(len(parts), 0, -1):
                c = '.'.join(parts[:k])
                if c in fq: hit = fq[c]; break
                if c in lib: hit = 'LIB'; break
            if hit == 'LIB': continue
            if hit is None:
                # a package-level import of a library package or a function of a missing file
                if imp.rsplit('.', 1)[0] in libpk: continue
                miss.append(imp)
            elif hit in leftset and hit != p:
                waits.append(os.path.basename(hit).split('.')[0])
        bits = []
        if miss: bits.append('missing ' + ', '.join(sorted(set(miss))[:4]) + (' …' if len(set(miss)) > 4 else ''))
        if waits: bits.append('left-out ' + ', '.join(sorted(set(waits))[:4]) + (' …' if len(set(waits)) > 4 else ''))
        why = 'waits on ' + '; '.join(bits) if bits else 'member names and forms its callers and callees do not share yet (mended with its part)'
    if p.startswith('src/test/'):
        why = why.replace('waits on', 'a test that waits on', 1)
        out.append(f'- `{p}`: {why}')
    else:
        out.append(f'- `{p[len("src/main/java/"):]}`: {why}')
print('\n'.join(out))
