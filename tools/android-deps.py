#!/usr/bin/env python3
"""Flattens AndroidX / Material dependencies for Maven, resolved the way Gradle does.

Maven resolves these POMs badly: many (Material, ConstraintLayout 2.0, ...) name their
AAR dependencies without <type>aar</type> (Maven then looks for a .jar that does not
exist), AndroidX pins sibling artifacts with hard ranges like [2.6.1] that conflict,
and Maven takes the NEAREST version where Gradle takes the HIGHEST.  This walks the
POMs itself (fetching them with `mvn dependency:get`), takes the highest requested
version of every artifact, aligns the AndroidX groups that Gradle metadata aligns,
gets the type from each POM's <packaging>, and prints one <dependency> per artifact,
dependents before their dependencies (that order is also aapt's -S overlay order),
each with a wildcard exclusion so that Maven adds nothing of its own.

usage: android-deps.py g:a:v [g:a:v ...] > deps.xml     (paste into <dependencies>)
Kotlin's own artifacts (org.jetbrains.kotlin:*) are left out: the pom declares kotlin-stdlib."""
import os, re, subprocess, sys, tempfile
import xml.etree.ElementTree as ET
REPO = os.path.expanduser("~/.m2/repository")
NS = "{http://maven.apache.org/POM/4.0.0}"

def vkey(v):
    return [(0, int(p)) if p.isdigit() else (1, p) for p in re.split(r"[.\-]", v)]

def path(g, a, v, ext):
    return f"{REPO}/{g.replace('.', '/')}/{a}/{v}/{a}-{v}.{ext}"

def fetch(g, a, v, ext):
    p = path(g, a, v, ext)
    if not os.path.exists(p):
        subprocess.run(["mvn", "-B", "-q", "dependency:get", f"-Dartifact={g}:{a}:{v}:{ext}", "-Dtransitive=false"],
                       capture_output=True, cwd=tempfile.gettempdir())
    return p if os.path.exists(p) else None

_poms = {}
def pom(g, a, v):
    k = (g, a, v)
    if k not in _poms:
        p = fetch(g, a, v, "pom")
        if not p:
            raise SystemExit(f"MISSING {g}:{a}:{v} (pom not on the repository)")
        root = ET.parse(p).getroot()
        def t(e, n):
            x = e.find(NS + n)
            return x.text.strip() if x is not None and x.text else None
        props = {"project.version": v, "version": v}
        pe = root.find(NS + "properties")
        if pe is not None:
            for c in pe:
                props[c.tag.replace(NS, "")] = (c.text or "").strip()
        sub = lambda s: re.sub(r"\$\{([^}]+)\}", lambda m: props.get(m.group(1), m.group(0)), s) if s else s
        deps = []
        de = root.find(NS + "dependencies")
        if de is not None:
            for d in de.findall(NS + "dependency"):
                scope = t(d, "scope") or "compile"
                if scope not in ("compile", "runtime") or (t(d, "optional") == "true"):
                    continue
                dv = sub(t(d, "version") or "")
                m = re.match(r"^\[([^,\]]+)(?:,([^\])]*))?[\])]$", dv)
                if m:
                    dv = m.group(2) or m.group(1)
                deps.append((sub(t(d, "groupId")), sub(t(d, "artifactId")), dv))
        _poms[k] = (t(root, "packaging") or "jar", deps)
    return _poms[k]

# AndroidX groups whose artifacts share one version line; Gradle metadata aligns them
# (e.g. collection-ktx 1.1.0 next to collection 1.4 clashes: both hold ArraySetKt)
ALIGNED = {"androidx.lifecycle", "androidx.activity", "androidx.fragment", "androidx.navigation", "androidx.room",
           "androidx.appcompat", "androidx.emoji2", "androidx.savedstate", "androidx.sqlite", "androidx.collection",
           "androidx.arch.core", "androidx.concurrent", "androidx.tracing", "androidx.vectordrawable",
           "androidx.transition", "androidx.paging", "androidx.work", "androidx.datastore", "androidx.graphics"}

def resolve(roots):
    sel = {}
    for r in roots:
        g, a, v = r.split(":")
        sel[(g, a)] = max(v, sel.get((g, a), v), key=vkey)
    while True:
        prev = dict(sel)
        req = {}
        seen = set(); todo = [tuple(r.split(":")[:2]) for r in roots]
        while todo:
            ga = todo.pop()
            if ga in seen:
                continue
            seen.add(ga)
            _, deps = pom(*ga, sel[ga])
            for g, a, v in deps:
                if not v:
                    continue
                req.setdefault((g, a), set()).add(v)
                if (g, a) not in sel or vkey(v) > vkey(sel[(g, a)]):
                    sel[(g, a)] = v
                todo.append((g, a))
        new = {ga: sel[ga] for ga in seen}
        # AndroidX aligns these groups through Gradle module metadata constraints
        for ga in new:
            if ga[0] in ALIGNED or ga in (("androidx.core", "core"), ("androidx.core", "core-ktx")):
                fam = [x for x in new if x[0] == ga[0] and (ga[0] != "androidx.core" or x[1] in ("core", "core-ktx"))]
            else:  # a Kotlin-multiplatform artifact and its -jvm / -android part
                base = re.sub(r"-(jvm|android)$", "", ga[1])
                fam = [x for x in new if x[0] == ga[0] and re.sub(r"-(jvm|android)$", "", x[1]) == base]
            if len(fam) > 1:
                top = max((new[x] for x in fam), key=vkey)
                for x in fam:
                    if new[x] != top and fetch(*x, top, "pom"):  # align only to versions the repository has
                        new[x] = top
        if new == prev:
            return new
        sel = new

def topo(sel, roots):
    order, state = [], {}
    def visit(ga):
        if state.get(ga):
            return
        state[ga] = 1
        for g, a, v in pom(*ga, sel[ga])[1]:
            if (g, a) in sel:
                visit((g, a))
        order.append(ga)
    for r in roots:
        visit(tuple(r.split(":")[:2]))
    for ga in sorted(sel):
        visit(ga)
    return list(reversed(order))  # dependents first


if __name__ == "__main__":
    roots = sys.argv[1:]
    sel = resolve(roots)
    print(f"    <!-- generated by tools/android-deps.py {' '.join(roots)} -->")
    for g, a in topo(sel, roots):
        if g == "org.jetbrains.kotlin":
            continue
        v = sel[(g, a)]
        pk = pom(g, a, v)[0]
        typ = "aar" if pk == "aar" else "jar"
        if typ == "jar" and not fetch(g, a, v, "jar") and fetch(g, a, v, "aar"):
            typ = "aar"
        if typ == "jar" and not fetch(g, a, v, "jar"):
            continue  # a POM-only artifact (KMP root without a jar): its dependencies are listed anyway
        t = "<type>aar</type>" if typ == "aar" else ""
        print(f"    <dependency><groupId>{g}</groupId><artifactId>{a}</artifactId><version>{v}</version>{t}"
              f"<exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>")
