#!/usr/bin/env python3
"""Keeps the hand-written Hilt component in step with what is in the build.

usage (from the repository root): python3 build/join-component.py

AppComponents.java and MerchantApplication_HiltComponents.java name every view model, repository,
Api and activity of the app. A line that names a project class not yet in src/main/java (it still
waits in src/pending/java, or is not written yet) is turned into a comment that starts with
"//[wait A B] ", A and B being the classes it waits for; so is every line that uses what such a
line declares, and the rest of a block it opens. Each run first puts all such lines back, then
comments out again what still waits: run it after moving files into or out of src/main/java.
"""
import os
import re

ROOTS = ['src/main/java', 'stubs']
PROJECT = ROOTS + ['src/pending/java']
FILES = ['src/main/java/com/fensaren/phone_app/AppComponents.java',
         'src/main/java/com/fensaren/phone_app/MerchantApplication_HiltComponents.java']
TAG = re.compile(r'^(\s*)//\[wait [^\]]*\] ?(.*)$')
IDENT = re.compile(r'\b[A-Za-z_$][\w$]*\b')
DECL = re.compile(r'^\s*(?:(?:public|private|protected|static|final|abstract)\s+)*'
                  r'(?!return\b|new\b|throw\b|case\b)[\w.$]+(?:<[^;=()]*>)?(?:\[\])*\s+(\w+)\s*(?:;|=|\()')


def codes_of(lines):
    """Each line without string literals and comments; imports count as no code."""
    text = re.sub(r'"(?:\\.|[^"\\\n])*"', '""', '\n'.join(lines))
    text = re.sub(r'/\*.*?\*/', lambda m: '\n' * m.group(0).count('\n'), text, flags=re.S)
    return [('' if c.lstrip().startswith(('import ', 'package ')) else c.split('//')[0]) for c in text.split('\n')]


def in_build(fqn):
    path = fqn.replace('.', '/')
    return any(os.path.exists(f'{r}/{path}.{e}') for r in ROOTS for e in ('kt', 'java')) \
        or declared_in(path.rsplit('/', 1)[0], fqn.rsplit('.', 1)[1], ROOTS)


def declared_in(pkg_dir, name, roots):
    pat = re.compile(r'\b(class|interface|object)\s+' + re.escape(name) + r'\b')
    for r in roots:
        d = f'{r}/{pkg_dir}'
        if os.path.isdir(d):
            for f in os.listdir(d):
                if f.endswith(('.kt', '.java')) and pat.search(open(f'{d}/{f}', encoding='utf-8').read()):
                    return True
    return False


def is_project(fqn):
    pkg_dir = fqn.rsplit('.', 1)[0].replace('.', '/')
    return any(os.path.isdir(f'{r}/{pkg_dir}') for r in PROJECT)


def missing_names(lines, package):
    """Simple name -> True for each project class the file names that is not in the build."""
    names = {}
    for line in lines:
        m = re.match(r'\s*import\s+([\w.]+)\s*;', line)
        if m:
            fqn = m.group(1)
            names[fqn.rsplit('.', 1)[1]] = fqn
    pkg_dir = package.replace('.', '/')
    for r in PROJECT:
        d = f'{r}/{pkg_dir}'
        for f in (os.listdir(d) if os.path.isdir(d) else []):
            if f.endswith(('.kt', '.java')):
                names.setdefault(f.rsplit('.', 1)[0], f'{package}.{f.rsplit(".", 1)[0]}')
    return {n for n, fqn in names.items() if is_project(fqn) and not in_build(fqn)}


def depth_change(code, open_='{', close='}'):
    return code.count(open_) - code.count(close)


def tag_file(path):
    lines = [TAG.sub(r'\1\2', l) for l in open(path, encoding='utf-8').read().split('\n')]
    package = next(re.match(r'\s*package\s+([\w.]+)', l).group(1) for l in lines if l.startswith('package '))
    missing = missing_names(lines, package)
    gates = [set() for _ in lines]
    codes = codes_of(lines)

    def direct(i):
        found = set()
        for tok in IDENT.findall(codes[i] or (lines[i] if lines[i].startswith('import ') else '')):
            if tok in missing:
                found.add(tok)
            elif tok.endswith('KeyModule') and tok[:-len('KeyModule')] in missing:
                found.add(tok[:-len('KeyModule')])
        return found

    changed = True
    while changed:
        changed = False
        # names declared only on waiting lines carry their gates to the lines that use them
        declared, free = {}, set()
        for i, c in enumerate(codes):
            m = DECL.match(c)
            if m:
                (declared.setdefault(m.group(1), set()).update(gates[i]) if gates[i] else free.add(m.group(1)))
        carried = {n: g for n, g in declared.items() if n not in free}
        for i, c in enumerate(codes):
            g = direct(i) | set().union(*[carried[t] for t in IDENT.findall(c) if t in carried] or [set()])
            if not g <= gates[i]:
                gates[i] |= g
                changed = True
        # a waiting line that opens a block takes the whole block with it
        i = 0
        while i < len(lines):
            if gates[i] and depth_change(codes[i]) > 0:
                depth, j = depth_change(codes[i]), i + 1
                while j < len(lines) and depth > 0:
                    depth += depth_change(codes[j])
                    if not gates[i] <= gates[j]:
                        gates[j] |= gates[i]
                        changed = True
                    j += 1
                i = j
            else:
                i += 1
        # a statement split over lines waits as a whole
        paren = 0
        for i, c in enumerate(codes):
            starts_inside, paren = paren, paren + depth_change(c, '(', ')')
            if not gates[i]:
                continue
            j = i
            while j > 0 and (codes[j - 1].rstrip().endswith('(') or (starts_inside > 0 and codes[j - 1].rstrip().endswith(','))):
                j -= 1
                if not gates[i] <= gates[j]:
                    gates[j] |= gates[i]
                    changed = True
                if codes[j].rstrip().endswith('('):
                    break
            depth, k = paren, i + 1
            while depth > starts_inside and k < len(lines):
                if not gates[i] <= gates[k]:
                    gates[k] |= gates[i]
                    changed = True
                depth += depth_change(codes[k], '(', ')')
                k += 1
        # annotations go with what they annotate
        for i in range(len(lines) - 1, 0, -1):
            if gates[i] and re.match(r'\s*@[\w.]+(\(.*\))?\s*$', codes[i - 1]) and not gates[i] <= gates[i - 1]:
                gates[i - 1] |= gates[i]
                changed = True
        # a case label goes with the statements under it
        for i, c in enumerate(codes):
            if re.match(r'\s*case\s+\w+\s*:', c) and not gates[i]:
                body = []
                for j in range(i + 1, len(lines)):
                    if re.match(r'\s*(case\s+\w+|default)\s*:', codes[j]) or codes[j].strip() == '}':
                        break
                    if codes[j].strip():
                        body.append(j)
                if body and all(gates[j] for j in body):
                    gates[i] = set().union(*[gates[j] for j in body])
                    changed = True
    out = []
    for line, g in zip(lines, gates):
        if g:
            indent = re.match(r'\s*', line).group(0)
            line = f'{indent}//[wait {" ".join(sorted(g))}] {line[len(indent):]}'
        out.append(line)
    open(path, 'w', encoding='utf-8').write('\n'.join(out))
    return sum(1 for g in gates if g)


if __name__ == '__main__':
    for f in FILES:
        if os.path.exists(f):
            print(f, tag_file(f), 'lines wait')
