#!/usr/bin/env python3
"""Dev tool: shrink the compiled set until app compiles. Candidates = all sources minus KEEP_OUT
(lines of /work/dev/keep-out.txt). Writes left-out.txt each round."""
import os, re, subprocess, sys
ROOT = os.environ.get('ROOT', '/work/main')
os.chdir(ROOT)
allf = sorted(subprocess.run(['find', 'src/main/java', 'src/test/kotlin', '-type', 'f', '(', '-name', '*.kt', '-o', '-name', '*.java', ')'],
                             capture_output=True, text=True).stdout.split())
keep_out = set()
if os.path.exists('/work/dev/keep-out.txt'):
    keep_out = {l.strip() for l in open('/work/dev/keep-out.txt') if l.strip() and not l.startswith('#')}
only = None
if len(sys.argv) > 1 and sys.argv[1] == '--from-current':
    cur = {l.strip() for l in open('left-out.txt') if l.strip() and not l.startswith('#')}
    cand = [f for f in allf if f not in cur and f not in keep_out]
else:
    cand = [f for f in allf if f not in keep_out]
pat = re.compile(r'(?:file://)?' + ROOT + '/app/target/selected-(src|test-src)/([^:\s\[]+\.(?:kt|java))')
rnd = 0
while True:
    rnd += 1
    s = set(cand)
    with open('left-out.txt', 'w') as out:
        out.write('# Source files left out of the build (main and test), a path a line (the README says why)\n')
        for f in allf:
            if f not in s:
                out.write(f + '\n')
    subprocess.run(['rm', '-rf', 'app/target/classes', 'app/target/test-classes', 'app/target/kotlin-ic'])
    r = subprocess.run(['mvn', '-o', '-q', '-pl', 'app', 'test-compile'], capture_output=True, text=True)
    log = r.stdout + r.stderr
    open(f'/work/dev/round{rnd}.log', 'w').write(log)
    bad = set()
    for line in log.splitlines():
        if 'ERROR' in line or line.startswith('e:'):
            m = pat.search(line)
            if m:
                bad.add(('src/main/java/' if m.group(1) == 'src' else 'src/test/kotlin/') + m.group(2))
    print(f'round {rnd}: {len(cand)} candidates, rc={r.returncode}, {len(bad)} files with errors', flush=True)
    if r.returncode == 0:
        break
    if not bad:
        print('build failed without file errors; see log', f'/work/dev/round{rnd}.log'); break
    cand = [f for f in cand if f not in bad]
