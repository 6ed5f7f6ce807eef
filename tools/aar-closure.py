#!/usr/bin/env python3
"""Print the <dependency> lock list for android-libs/pom.xml.

Android libraries are published with POMs that Maven cannot use as they are: AAR dependencies named
without <type>aar</type> (Maven then looks for a .jar that does not exist), exact ranges like [2.9.4]
that conflict, KMP root artifacts. This walks the POMs (compile + runtime scope, not optional) with
Gradle's rule (highest requested version wins) and prints every artifact of the closure with its real
packaging and a *:* exclusion, so Maven does no transitive resolution for them.

usage: tools/aar-closure.py g:a:v [g:a:v ...] [--pin g:a:v ...] > deps.xml
POMs are fetched with `mvn dependency:get` into the local repository.
"""
import os, re, subprocess, sys, xml.etree.ElementTree as ET

REPO = os.path.expanduser(os.environ.get('M2_REPO', '~/.m2/repository'))
NS = {'m': 'http://maven.apache.org/POM/4.0.0'}
SKIP_GROUPS = ('org.jetbrains.kotlin',)          # kotlin-stdlib comes from ${kotlin.version}

def vkey(v):
    return [(0, int(x)) if x.isdigit() else (-1, x) for x in re.split(r'[.\-]', v)]

def pom(g, a, v):
    path = f"{REPO}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.pom"
    if not os.path.exists(path):
        subprocess.run(['mvn', '-q', 'org.apache.maven.plugins:maven-dependency-plugin:3.8.1:get',
                        f'-Dartifact={g}:{a}:{v}:pom', '-Dtransitive=false'],
                       stdout=subprocess.DEVNULL, stderr=subprocess.DEVNULL)
    return ET.parse(path).getroot() if os.path.exists(path) else None

def prefetch(gavs):
    """Fetches the missing POMs of a batch in parallel (one mvn call each is slow)."""
    from concurrent.futures import ThreadPoolExecutor
    with ThreadPoolExecutor(8) as pool:
        list(pool.map(lambda gav: pom(*gav) and None, set(gavs)))

def text(e, tag):
    x = e.find('m:' + tag, NS)
    return x.text.strip() if x is not None and x.text else None

def read(g, a, v):
    root = pom(g, a, v)
    if root is None:
        return None, [], {}
    props = {'project.version': v}
    for p in root.findall('m:properties/*', NS):
        props[p.tag.split('}')[1]] = (p.text or '').strip()
    sub = lambda s: re.sub(r'\$\{([^}]+)\}', lambda m: props.get(m.group(1), m.group(0)), s) if s else s
    managed = {(sub(text(d, 'groupId')), sub(text(d, 'artifactId'))): sub(text(d, 'version'))
               for d in root.findall('m:dependencyManagement/m:dependencies/m:dependency', NS)
               if text(d, 'scope') != 'import'}
    deps = []
    for d in root.findall('m:dependencies/m:dependency', NS):
        dg, da = sub(text(d, 'groupId')), sub(text(d, 'artifactId'))
        dv = sub(text(d, 'version')) or managed.get((dg, da))
        scope = text(d, 'scope') or 'compile'
        if scope not in ('compile', 'runtime') or text(d, 'optional') == 'true' or not dv:
            continue
        m = re.fullmatch(r'\[([^,\]]+)(,[^\]]*)?\]', dv)   # [1.2.3] or [1.2.3,)
        deps.append((dg, da, m.group(1) if m else dv))
    return sub(text(root, 'packaging')) or 'jar', deps, managed

def main(args):
    roots, pins, it = [], {}, iter(args)
    for x in it:
        if x == '--pin':
            g, a, v = next(it).split(':'); pins[(g, a)] = v
        else:
            roots.append(tuple(x.split(':')))
    best = {(g, a): v for g, a, v in roots}
    best.update(pins)
    constraints = {}   # a POM's <dependencyManagement> = Gradle constraints (e.g. align all of androidx.lifecycle)
    seen, todo = set(), list(roots)
    def want(dg, da, dv):
        if (dg, da) in pins:
            return pins[(dg, da)]
        if (dg, da) not in best or vkey(dv) > vkey(best[(dg, da)]):
            best[(dg, da)] = dv
        return dv
    while True:
        while todo:
            prefetch([t for t in todo if t not in seen])
            g, a, v = todo.pop()
            if (g, a, v) in seen:
                continue
            seen.add((g, a, v))
            _, deps, managed = read(g, a, v)
            for k, cv in managed.items():
                if cv and (k not in constraints or vkey(cv) > vkey(constraints[k])):
                    constraints[k] = cv
            for dg, da, dv in deps:
                todo.append((dg, da, want(dg, da, dv)))
        # constraints apply to artifacts that are in the graph; walk what the raised versions bring
        for k, cv in constraints.items():
            if k in best and k not in pins and vkey(cv) > vkey(best[k]):
                todo.append((k[0], k[1], want(k[0], k[1], cv)))
        if not todo:
            break
    # re-walk from the final versions only (a version that lost may have pulled in extra artifacts)
    final, todo = {}, [(g, a, best[(g, a)]) for g, a, _ in roots]
    while todo:
        g, a, _ = todo.pop()
        if (g, a) in final:
            continue
        v = best[(g, a)]
        packaging, deps, _ = read(g, a, v)
        final[(g, a)] = (v, packaging)
        todo += [(dg, da, None) for dg, da, _ in deps]
    for (g, a), (v, packaging) in sorted(final.items()):
        if packaging is None:
            print(f'<!-- MISSING {g}:{a}:{v} -->'); continue
        if packaging == 'pom' or g in SKIP_GROUPS:
            continue
        t = '<type>aar</type>' if packaging == 'aar' else ''
        print(f'<dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}'
              '<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>')

if __name__ == '__main__':
    main(sys.argv[1:])
