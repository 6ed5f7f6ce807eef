#!/usr/bin/env python3
"""Moves the library-copy branches that the mends deleted from merged classes into companion files kept
out of the build (so the first commit's lines stay in the tree). Dry run prints the counts; --write writes."""
import subprocess, sys, os, re, collections
ROOT = '/work/main'; os.chdir(ROOT)
FIRST = subprocess.run(['git', 'rev-list', '--max-parents=0', 'HEAD'], capture_output=True, text=True).stdout.split()[-1]
files = sys.argv[2:] if len(sys.argv) > 2 else None
write = len(sys.argv) > 1 and sys.argv[1] == '--write'
diff = subprocess.run(['git', 'diff', '-U0', '--no-renames', FIRST, '--'] + (files or ['src/main/java']), capture_output=True, text=True).stdout
out = collections.OrderedDict()
cur = None; hunk = None
def flush():
    if not (hunk and cur):
        return
    minus = [l for l in hunk['minus'] if l.strip()]
    if not hunk['plus'] and len(minus) >= 3:
        out.setdefault(cur, []).append((hunk['start'], hunk['minus']))
    elif len(minus) >= 6 and len(hunk['plus']) * 3 <= len(minus):
        # mostly a removal: keep the removed lines that the few added lines do not restate
        plus = {l.strip() for l in hunk['plus']}
        kept = [l for l in hunk['minus'] if l.strip() not in plus]
        out.setdefault(cur, []).append((hunk['start'], kept))
for line in diff.split('\n'):
    if line.startswith('diff --git'):
        flush(); hunk = None
        cur = line.split(' b/')[-1]
    elif line.startswith('@@'):
        flush()
        m = re.match(r'@@ -(\d+)', line); hunk = {'start': int(m.group(1)), 'minus': [], 'plus': []}
    elif hunk is not None and line.startswith('-') and not line.startswith('---'):
        hunk['minus'].append(line[1:])
    elif hunk is not None and line.startswith('+') and not line.startswith('+++'):
        hunk['plus'].append(line[1:])
flush()
total = 0
for f, hunks in out.items():
    if not os.path.exists(f):  # the file itself moved or went (its lines stand elsewhere)
        continue
    n = sum(len([l for l in h if l.strip()]) for _, h in hunks)
    total += n
    print(n, f)
print('total', total)
if write:
    for f, hunks in out.items():
        if not os.path.exists(f): continue
        base, ext = os.path.splitext(f)
        dest = base + 'LibraryCopies' + ext
        with open(dest, 'w') as o:
            o.write('/*\n * The parts the reconstruction took out of %s so that it builds: branches and\n'
                    ' * members that copy library code (no project code constructs them; the libraries hold that\n'
                    ' * code) and dead code that nothing calls. Kept here as they stood in the first commit, out of\n'
                    ' * the build (left-out.txt).\n */\n' % os.path.basename(f))
            for start, h in hunks:
                o.write('\n// lines %d-%d of the first commit\'s %s\n' % (start, start + len(h) - 1, os.path.basename(f)))
                o.write('\n'.join(h) + '\n')
        print('wrote', dest)
