/*
 * Prepares Android library and resource inputs so that plain aapt can build the programs' resource
 * apks and the tests can run under Robolectric. main lists the AARs, unpacks their classes onto
 * the class path and their resources into per-library folders, rewrites those resources into a
 * form aapt accepts, and orders the libraries so that dependents come before their dependencies.
 * It then runs aapt once per program, checks that the programs' symbol tables match, and writes R
 * classes from one of them. The static fields base, target, aarDir and frameworkAttrs are set in
 * main and must be filled before unpack and the res/ rewriting run.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;
import javax.xml.parsers.*;
import javax.xml.transform.*;
import javax.xml.transform.dom.*;
import javax.xml.transform.stream.*;
import org.w3c.dom.*;

/**
 * Build step run by Maven (generate-sources): puts the classes of the AAR libraries on the class path,
 * makes their res/ folders readable by Debian's aapt 10, compiles the resources of each program with its
 * own manifest into a resource apk, writes the R classes and the Robolectric config of each program.
 * Usage: java -cp target/jetifier/* tools/AndroidPrep.java <project dir>
 */
public class AndroidPrep {
    /**
     * The framework resource apk is used both as aapt's -I include and as the source of the
     * framework attribute names collected into frameworkAttrs.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /** Libraries built on android.support.*, rewritten to androidx by Jetifier. */
    static final List<String> SUPPORT_LIBS = List.of("/com/timehop/", "/com/sothree/", "/com/github/orangegangsters/", "/asia/ivity/");
    /** Packages that get every symbol of the final table. */
    static final List<String> APP_PACKAGES = List.of("mv.medianet.app.android", "com.torteria.tvbox.core",
            "tv.caldalin.android.lime.mobile", "tv.caldalin.android.smartplayer");
    /**
     * Maps each program's name, which also names its output folders, to its manifest path relative
     * to the project dir.
     */
    static final Map<String, String> PROGRAMS = new LinkedHashMap<>(Map.of("tv", "src/tv/AndroidManifest.xml",
            "mobile", "src/mobile/AndroidManifest.xml"));

    /**
     * Set once at the start of main; target is the project's target folder and aarDir holds one
     * unpacked folder per library plus the stamp file.
     */
    static Path base, target, aarDir;
    /**
     * Names of the attributes in the android namespace that the framework defines, without the
     * "android:" prefix; unknown() tests against it.
     */
    static Set<String> frameworkAttrs = new HashSet<>();

    /**
     * key is "artifact-version", ga is "group:artifact", dir is the unpacked folder and pkg is the
     * manifest's package, or null when there is none.
     */
    record Lib(String key, String ga, Path aar, Path dir, String pkg) {}

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        aarDir = target.resolve("aar");
        // Missing or empty list files give empty lists, so a project without AARs still gets its
        // resource apks and R classes.
        List<Path> compile = paths(target.resolve("aar-compile.txt")), test = paths(target.resolve("aar-test.txt"));
        // Both lists are sorted in paths(), so the stamp depends only on which AARs are used, not
        // on the order Maven wrote them.
        String stamp = compile + "\n" + test;
        Path stampFile = aarDir.resolve("stamp");
        // When the stamp matches, the unpacked folders and extracted classes from the last run are
        // reused, and extraction, jetifying and resource rewriting are all skipped.
        boolean fresh = Files.exists(stampFile) && Files.readString(stampFile).equals(stamp);
        // Filled before any unpack call, because fixRes, which unpack calls, drops attributes the
        // framework doesn't define.
        for (String line : run(List.of("aapt", "dump", "resources", FRAMEWORK)).split("\n")) {
            Matcher m = Pattern.compile("android:attr/(\\w+)").matcher(line);
            if (m.find()) frameworkAttrs.add(m.group(1));
        }
        List<Lib> libs = new ArrayList<>();
        for (Path aar : compile) libs.add(unpack(aar, target.resolve("classes"), fresh));
        // Test AARs only contribute classes to test-classes; their Lib records are dropped, so
        // their resources reach neither aapt nor the R classes.
        for (Path aar : test) unpack(aar, target.resolve("test-classes"), fresh);
        // Written only after every AAR unpacked without error, so an interrupted run is redone in
        // full next time.
        if (!fresh) Files.writeString(stampFile, stamp);
        libs = order(libs);
        // Needs the dependents-first order from order(), because the first library to define an
        // enum or flag attribute keeps it.
        if (!fresh) dedupeAttrs(libs);
        Path ids = target.resolve("res-ids");
        // Rewritten on every run, even a fresh one, and passed to aapt right after the app's own
        // res folder.
        writeIds(ids, libs);
        Map<String, List<String>> tables = new LinkedHashMap<>();
        for (Map.Entry<String, String> p : PROGRAMS.entrySet()) {
            Path out = target.resolve("android-" + p.getKey());
            Files.createDirectories(out.resolve("gen"));
            // aapt uses the first -S folder that holds a resource, so the app's res wins over
            // every library, and -m with -J writes R sources into gen.
            List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                    "-M", base.resolve(p.getValue()).toString(), "-I", FRAMEWORK, "-J", out.resolve("gen").toString(),
                    "--output-text-symbols", out.toString(), "-F", out.resolve("resources.ap_").toString(),
                    "-S", base.resolve("src/main/res").toString(), "-S", ids.toString()));
            // The player UI libraries (media3 for the TV box's PlayerView, ExoPlayer 2 for the mobile program's
            // SubtitleView) share resource names such as layout/exo_player_view: media3's are taken.
            List<Lib> own = new ArrayList<>(libs);
            // The sort is stable and false orders before true, so ExoPlayer 2 libraries move to
            // the end and lose every clash, while the others keep the order from order().
            own.sort(Comparator.comparing(l -> l.ga.startsWith("com.google.android.exoplayer:")));
            for (Lib l : own) if (Files.isDirectory(l.dir.resolve("res"))) { cmd.add("-S"); cmd.add(l.dir.resolve("res").toString()); }
            if (Files.isDirectory(base.resolve("src/main/assets"))) { cmd.add("-A"); cmd.add(base.resolve("src/main/assets").toString()); }
            run(cmd);
            // aapt writes R.txt into the folder given to --output-text-symbols; each line is one
            // symbol with its final id.
            tables.put(p.getKey(), Files.readAllLines(out.resolve("R.txt")));
            // Robolectric reads this properties file from the class path to find the manifest and
            // the resource apk of the program under test.
            Path cfg = target.resolve("robolectric-" + p.getKey()).resolve("com/android/tools/test_config.properties");
            Files.createDirectories(cfg.getParent());
            Files.writeString(cfg, "android_merged_manifest=" + base.resolve(p.getValue()) + "\nandroid_resource_apk="
                    + out.resolve("resources.ap_") + "\n");
        }
        // Only the tv table feeds the R classes, so the mobile program would get wrong ids if the
        // two tables held different lines; the comparison ignores line order.
        if (new HashSet<>(tables.get("tv")).equals(new HashSet<>(tables.get("mobile"))) == false)
            throw new IllegalStateException("the two programs' resource tables differ");
        writeR(tables.get("tv"), libs);
    }

    static List<Path> paths(Path list) throws IOException {
        // A list file holds paths joined by the platform's path separator; for example
        // "b.aar:a.aar" gives [a.aar, b.aar].
        String s = Files.exists(list) ? Files.readString(list).trim() : "";
        return s.isEmpty() ? List.of() : Arrays.stream(s.split(File.pathSeparator)).map(Paths::get).sorted().toList();
    }

    static String run(List<String> cmd) throws Exception {
        // stderr is merged into stdout so error output is part of the message below.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        // The whole output is read before waitFor, so the process cannot block on a full pipe
        // while this method waits for it to exit.
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // The message names only the tool and its subcommand, such as "aapt package", followed by
        // everything the tool printed.
        if (p.waitFor() != 0) throw new IllegalStateException(String.join(" ", cmd.subList(0, 2)) + " failed:\n" + out);
        return out;
    }

    // ---------------------------------------------------------------- AARs

    static Lib unpack(Path aar, Path classes, boolean fresh) throws Exception {
        // Assumes the Maven repository layout group/artifact/version/file.aar.
        Path versionDir = aar.getParent(), artifactDir = versionDir.getParent();
        String abs = aar.toString(), key = artifactDir.getFileName() + "-" + versionDir.getFileName();
        // group id: the repository path between .m2/repository and the artifact folder
        String group = abs.substring(abs.indexOf("/repository/") + 12, abs.indexOf("/" + artifactDir.getFileName() + "/" + versionDir.getFileName()));
        // For example, .m2/repository/org/example/widget/2.0/widget-2.0.aar gives group
        // "org/example", key "widget-2.0", ga "org.example:widget" and folder
        // "org.example_widget-2.0".
        String ga = group.replace('/', '.') + ":" + artifactDir.getFileName();
        Path dir = aarDir.resolve(group.replace('/', '.') + "_" + key);
        if (!fresh) {
            Path src = aar;
            // Only AARs whose path contains one of SUPPORT_LIBS are rewritten, and the jetified
            // copy is what gets unpacked, while the Lib still records the original AAR path.
            if (SUPPORT_LIBS.stream().anyMatch(abs::contains)) src = jetify(aar, aarDir.resolve("jetified").resolve(aar.getFileName()));
            // The folder is emptied first, so resources from an earlier version or a half-finished
            // run don't linger.
            deleteTree(dir);
            Files.createDirectories(dir);
            try (ZipFile zip = new ZipFile(src.toFile())) {
                for (ZipEntry e : Collections.list(zip.entries())) {
                    String n = e.getName();
                    if (e.isDirectory()) continue;
                    // All jars go into one shared classes folder, so a class in several jars ends
                    // up as the copy from the last jar extracted.
                    if (n.equals("classes.jar") || n.startsWith("libs/") && n.endsWith(".jar")) {
                        try (InputStream in = zip.getInputStream(e)) { extractJar(in, classes); }
                    } else if (n.startsWith("res/") || n.equals("R.txt") || n.equals("AndroidManifest.xml")) {
                        Path to = dir.resolve(n);
                        Files.createDirectories(to.getParent());
                        try (InputStream in = zip.getInputStream(e)) { Files.copy(in, to); }
                    }
                }
            }
            // Runs only right after extraction, so a fresh run leaves the already rewritten files
            // alone.
            if (Files.isDirectory(dir.resolve("res"))) fixRes(dir.resolve("res"));
        }
        // Read on every run, fresh or not, since the R classes need each library's package.
        String pkg = null;
        if (Files.exists(dir.resolve("AndroidManifest.xml"))) {
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            if (m.find()) pkg = m.group(1);
        }
        return new Lib(key, ga, aar, dir, pkg);
    }

    static Path jetify(Path aar, Path to) throws Exception {
        Files.createDirectories(to.getParent());
        Class<?> parser = Class.forName("com.android.tools.build.jetifier.core.config.ConfigParser");
        Object config = parser.getMethod("loadDefaultConfig").invoke(parser.getField("INSTANCE").get(null));
        Class<?> proc = Class.forName("com.android.tools.build.jetifier.processor.Processor");
        Object companion = proc.getField("Companion").get(null);
        // createProcessor3 is looked up by name, because this reflective call has no parameter
        // types to match on.
        Object processor = Arrays.stream(companion.getClass().getMethods()).filter(m -> m.getName().equals("createProcessor3"))
                .findFirst().orElseThrow().invoke(companion, config, false, false, true, false, true, null);
        Class<?> mapping = Class.forName("com.android.tools.build.jetifier.processor.FileMapping");
        // One mapping from the input AAR to the output file; transform2 writes the rewritten
        // archive to that file.
        Object fm = mapping.getConstructor(File.class, File.class).newInstance(aar.toFile(), to.toFile());
        proc.getMethod("transform2", Set.class, boolean.class, boolean.class).invoke(processor, Set.of(fm), true, false);
        return to;
    }

    static void extractJar(InputStream in, Path classes) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // META-INF is skipped except for Kotlin module files and service registrations, which
            // are kept for the Kotlin runtime and ServiceLoader.
            if (e.isDirectory() || e.getName().startsWith("META-INF/") && !e.getName().endsWith(".kotlin_module") && !e.getName().startsWith("META-INF/services/")) continue;
            Path to = classes.resolve(e.getName());
            Files.createDirectories(to.getParent());
            // REPLACE_EXISTING lets a later jar overwrite a class from an earlier one instead of
            // failing.
            Files.copy(zin, to, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts every path after its own children, since a child's path extends
            // its parent's, so each folder is empty by the time it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).toList()) Files.delete(p);
        }
    }

    /** Dependents before their dependencies, from the libraries' POMs. */
    static List<Lib> order(List<Lib> libs) throws Exception {
        Map<String, Lib> byGa = new LinkedHashMap<>();
        for (Lib l : libs) byGa.put(l.ga, l);
        Map<String, List<String>> deps = new HashMap<>();
        // Matches only dependencies whose groupId comes right before artifactId; the version and
        // scope are ignored.
        Pattern dep = Pattern.compile("<dependency>\\s*<groupId>([^<]+)</groupId>\\s*<artifactId>([^<]+)</artifactId>");
        for (Lib l : libs) {
            // Looks for the POM beside the AAR with the same base name; without a POM a library
            // has no edges.
            Path pom = l.aar.resolveSibling(l.aar.getFileName().toString().replaceAll("\\.aar$", ".pom"));
            List<String> d = new ArrayList<>();
            if (Files.exists(pom)) {
                Matcher m = dep.matcher(Files.readString(pom));
                while (m.find()) if (byGa.containsKey(m.group(1) + ":" + m.group(2))) d.add(m.group(1) + ":" + m.group(2));
            }
            deps.put(l.ga, d);
        }
        // visit adds each library only after everything it depends on, so post lists dependencies
        // first.
        List<Lib> post = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for (Lib l : libs) visit(l.ga, byGa, deps, seen, post);
        // Reversing gives dependents first; for example A depending on B yields post [B, A] and
        // the result [A, B].
        Collections.reverse(post);
        return post;
    }

    static void visit(String ga, Map<String, Lib> byGa, Map<String, List<String>> deps, Set<String> seen, List<Lib> post) {
        // The seen check returns early for a library already reached, which also ends any
        // dependency cycle.
        if (!seen.add(ga)) return;
        for (String d : deps.get(ga)) visit(d, byGa, deps, seen, post);
        post.add(byGa.get(ga));
    }

    // ---------------------------------------------------------------- res/ for aapt 10

    static final Pattern API = Pattern.compile("^v(\\d+)$");

    static void fixRes(Path res) throws Exception {
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) { dirs = s.sorted().toList(); }
        for (Path d : dirs) {
            // A folder is deleted when any dash-separated qualifier is vNN with NN above 29, so
            // values-v31 goes and values-night-v29 stays.
            boolean tooNew = Arrays.stream(d.getFileName().toString().split("-"))
                    .anyMatch(q -> API.matcher(q).matches() && Integer.parseInt(q.substring(1)) > 29);
            if (tooNew) deleteTree(d);
        }
        // Macros from all values folders share one map, so a later definition of the same name
        // replaces an earlier one.
        Map<String, String> macros = new HashMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(p -> p.toString().endsWith(".xml")).sorted().toList(); }
        for (Path f : files) {
            // Definitions are read only from values folders, but references are replaced in every
            // XML file below.
            if (!f.getParent().getFileName().toString().startsWith("values")) continue;
            Matcher m = Pattern.compile("<macro name=\"(\\w+)\">([^<]*)</macro>").matcher(Files.readString(f));
            while (m.find()) macros.put(m.group(1), m.group(2).trim());
        }
        for (Path f : files) {
            String text = Files.readString(f);
            // Up to five passes resolve macros that refer to other macros; a name with no
            // definition is left as it is and stops changing.
            for (int i = 0; i < 5 && text.contains("@macro/"); i++) {
                Matcher m = Pattern.compile("@macro/(\\w+)").matcher(text);
                // quoteReplacement keeps any $ or backslash in a macro's value literal.
                text = m.replaceAll(r -> Matcher.quoteReplacement(macros.getOrDefault(r.group(1), r.group())));
            }
            Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
            Element root = doc.getDocumentElement();
            // values files get their elements reshaped; other files, such as layouts and
            // drawables, only lose unknown attributes and have their inline aapt:attr blocks moved
            // out.
            if (f.getParent().getFileName().toString().startsWith("values")) fixValues(doc, root);
            else {
                fixAttributes(root);
                // The counter starts at zero for each file and is shared by its nested blocks, so
                // the moved files get distinct names.
                extractInline(f, doc, root, new int[1]);
            }
            write(doc, f);
        }
    }

    /** aapt 10 refuses an enum or flag attribute that two libraries both define: the first definition stays. */
    static void dedupeAttrs(List<Lib> libs) throws Exception {
        // Names defined by the libraries already handled; only res/values is scanned, not folders
        // with qualifiers.
        Set<String> defined = new HashSet<>();
        for (Lib l : libs) {
            Path values = l.dir.resolve("res/values");
            if (!Files.isDirectory(values)) continue;
            List<Path> files;
            try (Stream<Path> s = Files.list(values)) { files = s.filter(p -> p.toString().endsWith(".xml")).sorted().toList(); }
            // Names go into defined only after the whole library is done, so duplicates within one
            // library are kept.
            Set<String> mine = new HashSet<>();
            for (Path f : files) {
                Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f.toFile());
                boolean changed = false;
                for (Element e : children(doc.getDocumentElement())) {
                    // Only attr elements with child elements, which are the enum and flag values,
                    // are deduplicated; plain format declarations are left.
                    if (!e.getTagName().equals("attr") || children(e).isEmpty()) continue;
                    if (defined.contains(e.getAttribute("name"))) { e.getParentNode().removeChild(e); changed = true; }
                    else mine.add(e.getAttribute("name"));
                }
                if (changed) write(doc, f);
            }
            defined.addAll(mine);
        }
    }

    /**
     * Returns a copy of the element children, so callers can remove or replace children while
     * iterating.
     */
    static List<Element> children(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element c) out.add(c);
        return out;
    }

    static boolean unknown(String androidName) {
        // 8 is the length of "android:"; for example "android:foo" is unknown unless the framework
        // defines foo.
        return androidName.startsWith("android:") && !frameworkAttrs.contains(androidName.substring(8));
    }

    static void fixValues(Document doc, Element root) {
        for (Element e : children(root)) {
            String tag = e.getTagName(), name = e.getAttribute("name");
            // A macro element must go even after its references were expanded.
            if (tag.equals("macro")) root.removeChild(e);
            else if (tag.equals("id")) rename(doc, e, "id");
            else if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) {
                Element item = rename(doc, e, "dimen");
                item.setAttribute("format", "fraction");
            } else if (tag.equals("attr") && unknown(name)) root.removeChild(e);
            else if (tag.equals("declare-styleable")) {
                Set<String> seen = new HashSet<>();
                for (Element a : children(e)) {
                    String an = a.getAttribute("name");
                    // A second child with the same name in one styleable is dropped.
                    if (!seen.add(an)) { e.removeChild(a); continue; }
                    // An unknown android attribute becomes a library attribute of its own, for
                    // example android:foo becomes android_foo.
                    if (unknown(an)) {
                        a.setAttribute("name", an.replace(':', '_'));
                        // Without a format or enum and flag values the attribute would have no
                        // type, so it gets a broad format.
                        if (!a.hasAttribute("format") && children(a).isEmpty()) a.setAttribute("format", "reference|string|integer|boolean|color|float|dimension|fraction");
                    } else if (an.startsWith("android:")) a.removeAttribute("format");
                }
            } else if (tag.equals("style")) {
                // Style items that set unknown framework attributes are removed.
                for (Element item : children(e)) if (unknown(item.getAttribute("name"))) e.removeChild(item);
            }
        }
    }

    static Element rename(Document doc, Element e, String type) {
        Element item = doc.createElement("item");
        item.setAttribute("type", type);
        NamedNodeMap attrs = e.getAttributes();
        // Copies every attribute, so name and other attributes carry over to the item element.
        for (int i = 0; i < attrs.getLength(); i++) item.setAttribute(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
        while (e.getFirstChild() != null) item.appendChild(e.getFirstChild());
        e.getParentNode().replaceChild(item, e);
        return item;
    }

    static void fixAttributes(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        // The map is live and shrinks on each removal, so walking it from the end visits every
        // attribute once.
        for (int i = attrs.getLength() - 1; i >= 0; i--)
            if (unknown(attrs.item(i).getNodeName())) e.removeAttribute(attrs.item(i).getNodeName());
        for (Element c : children(e)) fixAttributes(c);
    }

    /** Moves each {@code <aapt:attr>} into a file of its own beside the parent and references it. */
    static void extractInline(Path file, Document doc, Element e, int[] count) throws Exception {
        for (Element c : children(e)) {
            // The builder isn't namespace-aware, so the tag name keeps its aapt: prefix.
            if (!c.getTagName().equals("aapt:attr")) { extractInline(file, doc, c, count); continue; }
            String attr = c.getAttribute("name");
            // The first element child is the inline resource; text and comments are ignored.
            Element content = children(c).get(0);
            // For example a folder named drawable-v24 gives type "drawable" and qualifiers "-v24".
            String dirName = file.getParent().getFileName().toString(), type = dirName.split("-")[0];
            String qualifiers = dirName.substring(type.length());
            // The target attribute decides the new resource type; other attributes keep the type
            // of the file's own folder.
            type = switch (attr) {
                case "android:drawable" -> "drawable";
                case "android:animation" -> "animator";
                case "android:interpolator" -> "interpolator";
                case "android:fillColor", "android:strokeColor" -> "color";
                default -> type;
            };
            // For example res/drawable-v24/ic_play.xml with an android:fillColor block becomes
            // res/color-v24/ic_play__0.xml, referenced as @color/ic_play__0.
            String name = file.getFileName().toString().replaceAll("\\.xml$", "") + "__" + count[0]++;
            Document sub = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element moved = (Element) sub.importNode(content, true);
            // The root's xmlns declarations are copied onto the moved element, so prefixes inside
            // it still resolve in its own file.
            NamedNodeMap ns = doc.getDocumentElement().getAttributes();
            for (int i = 0; i < ns.getLength(); i++)
                if (ns.item(i).getNodeName().startsWith("xmlns:")) moved.setAttribute(ns.item(i).getNodeName(), ns.item(i).getNodeValue());
            sub.appendChild(moved);
            // Nested aapt:attr blocks in the moved content are moved out first, and they share the
            // counter.
            extractInline(file.getParent().resolveSibling(type + qualifiers).resolve(name + ".xml"), sub, moved, count);
            Path to = file.getParent().resolveSibling(type + qualifiers).resolve(name + ".xml");
            Files.createDirectories(to.getParent());
            write(sub, to);
            // The inline block is replaced by a reference held in the attribute of the same name
            // on the parent.
            e.removeChild(c);
            e.setAttribute(attr, "@" + type + "/" + name);
        }
    }

    static void write(Document doc, Path to) throws Exception {
        // An identity transform serializes the DOM unchanged, overwriting the file.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        try (OutputStream out = Files.newOutputStream(to)) { t.transform(new DOMSource(doc), new StreamResult(out)); }
    }

    /** Declares every id up front, so that {@code @id/x} before {@code @+id/x} resolves. */
    static void writeIds(Path dir, List<Lib> libs) throws IOException {
        Set<String> ids = new TreeSet<>();
        List<Path> roots = new ArrayList<>(List.of(base.resolve("src/main/res")));
        for (Lib l : libs) roots.add(l.dir.resolve("res"));
        // Matches only quoted references, with or without the plus sign, for example "@+id/title"
        // and "@id/title".
        Pattern id = Pattern.compile("\"@\\+?id/(\\w+)\"");
        for (Path root : roots) {
            if (!Files.isDirectory(root)) continue;
            try (Stream<Path> s = Files.walk(root)) {
                for (Path f : s.filter(p -> p.toString().endsWith(".xml")).toList()) {
                    Matcher m = id.matcher(Files.readString(f));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        Files.createDirectories(dir.resolve("values"));
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // The TreeSet removes duplicates and sorts names, so the file stays the same when the
        // sources don't change.
        for (String i : ids) sb.append("  <item type=\"id\" name=\"").append(i).append("\"/>\n");
        Files.writeString(dir.resolve("values/ids.xml"), sb.append("</resources>\n"));
    }

    // ---------------------------------------------------------------- R classes

    record Sym(String type, String kind, String name, String value) {}

    /**
     * Each line of R.txt reads kind, type, name and value, for example "int id title 0x7f0a0001".
     */
    static List<Sym> symbols(List<String> lines) {
        List<Sym> out = new ArrayList<>();
        for (String l : lines) {
            // The limit of 4 keeps an array value such as "{ 0x7f040001, 0x7f040002 }" whole in
            // the last part.
            String[] p = l.split(" ", 4);
            // Lines with fewer than four parts, such as blank lines, are skipped.
            if (p.length == 4) out.add(new Sym(p[1], p[0], p[2], p[3].trim()));
        }
        return out;
    }

    static void writeR(List<String> table, List<Lib> libs) throws IOException {
        Path out = target.resolve("generated-sources/r");
        // The folder is cleared first, so R classes for packages no longer present disappear.
        deleteTree(out);
        List<Sym> all = symbols(table);
        Map<String, Sym> byKey = new HashMap<>();
        for (Sym s : all) byKey.put(s.type + "/" + s.name, s);
        // Every app package gets the same full table from the program build.
        for (String pkg : APP_PACKAGES) writeR(out, pkg, all);
        Map<String, Map<String, Sym>> libSyms = new TreeMap<>();
        // Symbols a library declares but the final table lacks get made-up ids counting up from
        // here, so the first is 0x7fff0000 and the next 0x7fff0001.
        int placeholder = 0x7fff0000;
        for (Lib l : libs) {
            // Libraries without a package, whose package is an app package, or without R.txt get
            // no R class.
            if (l.pkg == null || APP_PACKAGES.contains(l.pkg) || !Files.exists(l.dir.resolve("R.txt"))) continue;
            // Libraries sharing a package write one merged R class, and a symbol they both declare
            // appears once.
            Map<String, Sym> syms = libSyms.computeIfAbsent(l.pkg, k -> new LinkedHashMap<>());
            for (Sym s : symbols(Files.readAllLines(l.dir.resolve("R.txt")))) {
                // Each known symbol takes its final value from the app table, matched by type and
                // name.
                Sym fin = byKey.get(s.type + "/" + s.name);
                // A missing array becomes empty and a missing styleable index becomes 0.
                if (fin == null) fin = new Sym(s.type, s.kind, s.name, s.kind.equals("int[]") ? "{ }"
                        : s.type.equals("styleable") ? "0" : String.format("0x%08x", placeholder++));
                syms.put(s.type + "/" + s.name, fin);
            }
        }
        // TreeMap keys write the library R classes in package order.
        for (Map.Entry<String, Map<String, Sym>> e : libSyms.entrySet()) writeR(out, e.getKey(), new ArrayList<>(e.getValue().values()));
    }

    static void writeR(Path out, String pkg, List<Sym> syms) throws IOException {
        // Nested classes come out in type name order, while symbols keep their order within a
        // type.
        Map<String, List<Sym>> byType = new TreeMap<>();
        for (Sym s : syms) byType.computeIfAbsent(s.type, k -> new ArrayList<>()).add(s);
        StringBuilder sb = new StringBuilder("package " + pkg + ";\n\npublic final class R {\n");
        for (Map.Entry<String, List<Sym>> t : byType.entrySet()) {
            sb.append("  public static final class ").append(t.getKey()).append(" {\n");
            for (Sym s : t.getValue()) {
                // Arrays are not written as inline literals; each is built from a string by the
                // helper a.
                if (s.kind.equals("int[]")) {
                    // Removes braces and whitespace, so "{ 0x7f040001, 0x7f040002 }" becomes
                    // "0x7f040001,0x7f040002" and "{ }" becomes an empty string.
                    String v = s.value.replaceAll("[{}\\s]", "");
                    sb.append("    public static final int[] ").append(s.name).append(" = a(\"").append(v).append("\");\n");
                } else sb.append("    public static final int ").append(s.name).append(" = ").append(s.value).append(";\n");
            }
            sb.append("  }\n");
        }
        // The helper returns an empty array for an empty string and reads each entry with
        // Integer.decode, which takes the 0x hex form.
        sb.append("  static int[] a(String s) {\n    if (s.isEmpty()) return new int[0];\n    String[] p = s.split(\",\");\n")
          .append("    int[] r = new int[p.length];\n    for (int i = 0; i < p.length; i++) r[i] = Integer.decode(p[i]);\n    return r;\n  }\n}\n");
        // The file goes under the package's folder path, for example a.b gives a/b/R.java.
        Path f = out.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(f.getParent());
        Files.writeString(f, sb);
    }
}
