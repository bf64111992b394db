// Build step run by Maven (exec-maven-plugin) in generate-sources.
// Maven leaves AARs off the class path and cannot link Android resources, so this program:
//  1. unpacks each AAR's classes.jar and libs/*.jar into target/classes (test AARs into target/test-classes);
//  2. copies each AAR's res/ with the aapt2-only syntax rewritten for Debian's aapt (v1);
//  3. builds a small framework apk declaring the public android.R symbols newer than framework-res.apk;
//  4. links src/main/res with the library resources into target/resources.ap_ and writes R.java for the app;
//  5. writes each library's R class (ids taken from the merged R.txt), and one for each other package whose R the code imports.
// Usage: java tools/AndroidResources.java <basedir> <targetdir> <android-all.jar> <framework-res.apk>

import java.io.*;
import java.lang.reflect.*;
import java.net.*;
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
 * Runs once per invocation while holding a file lock. main fills the static paths that every other
 * method reads, then calls build. build unpacks and sanitizes the AARs on every run, then skips
 * the rest when a stamp is newer than all inputs and records the same R imports. Otherwise it
 * builds the extra framework apk, runs aapt package, and writes R classes whose ids come from the
 * merged R.txt. The sanitize chain (fixValues, inlineMacros, forwardIds, extractInlineAttrs)
 * rewrites DOM trees in memory before write saves them. readRTxt and ownSymbols build keys in the
 * same "javaType type name" form, which writeR relies on to match them.
 */
public class AndroidResources {
    static final String APP_PACKAGE = "com.coloros.oppopods";
    /**
     * These are the android.R nested classes that buildExtraFramework scans, and each must exist
     * in android-all.jar or Class.forName throws. A type with no case in its switch would get a
     * public entry but no definition.
     */
    static final String[] EXTRA_TYPES = {"attr", "color", "dimen", "string", "bool", "integer", "id", "drawable"};

    /**
     * These paths are set only by main and read by the helpers, so build and its helpers need main
     * to have run first.
     */
    static Path base, target, work, androidAll, frameworkRes;

    public static void main(String[] args) throws Exception {
        base = Paths.get(args[0]);
        target = Paths.get(args[1]);
        androidAll = Paths.get(args[2]);
        frameworkRes = Paths.get(args[3]);
        work = target.resolve("android");
        Files.createDirectories(work);
        // The exclusive lock on work/.lock is held for the whole build, so concurrent runs against
        // the same target directory take turns. lock() blocks until the lock is free, and both
        // resources close when the try exits.
        try (java.nio.channels.FileChannel lock = java.nio.channels.FileChannel.open(work.resolve(".lock"),
                StandardOpenOption.CREATE, StandardOpenOption.WRITE); java.nio.channels.FileLock held = lock.lock()) {
            build();
        }
    }

    static void build() throws Exception {

        // list returns its paths sorted, so AAR order, and with it the order of the -S
        // directories, follows file names. A missing directory gives an empty list.
        List<Path> mainAars = list(target.resolve("aars/main"), ".aar");
        List<Path> testAars = list(target.resolve("aars/test"), ".aar");
        // The LinkedHashMaps keep the sorted AAR order, which sets the -S order below and decides
        // which AAR claims a package first.
        Map<String, Path> libRes = new LinkedHashMap<>();   // aar name -> sanitized res dir
        Map<String, String> libPackage = new LinkedHashMap<>(); // aar name -> package
        for (Path aar : mainAars) {
            String name = stem(aar);
            Path dir = work.resolve("aar").resolve(name);
            // Each main AAR is unpacked into two class directories. The shared .unpacked marker in
            // dir means the archive itself is extracted only once, and the second call only copies
            // jars.
            unpackAar(aar, dir, target.resolve("classes"));
            unpackAar(aar, dir, work.resolve("aar-classes"));
            String pkg = manifestPackage(dir.resolve("AndroidManifest.xml"));
            // An AAR with no manifest, or no package attribute in it, gets no R class.
            if (pkg != null) libPackage.put(name, pkg);
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && hasFiles(res)) {
                Path clean = work.resolve("res").resolve(name);
                // The .done marker is written only after sanitize finishes. An interrupted copy
                // therefore lacks it, and the copy is deleted and redone on the next run.
                if (!Files.exists(clean.resolve(".done"))) {
                    deleteTree(clean);
                    sanitize(res, clean);
                    Files.writeString(clean.resolve(".done"), "");
                }
                libRes.put(name, clean);
            }
        }
        // Test AARs contribute only classes; their resources and packages are not used.
        for (Path aar : testAars) {
            unpackAar(aar, work.resolve("aar-test").resolve(stem(aar)), target.resolve("test-classes"));
        }

        Path appRes = base.resolve("src/main/res");
        Path manifest = base.resolve("src/main/AndroidManifest.xml");
        Path assets = base.resolve("src/main/assets");
        Path genDir = target.resolve("generated-sources/r");
        Path apk = target.resolve("resources.ap_");
        Path rTxt = work.resolve("R.txt");
        Path stamp = work.resolve("link.stamp");
        // newest is the latest modification time over the app resources, manifest, assets, the
        // tools directory and each main AAR file. A missing path counts as 0.
        long newest = Math.max(newestTime(appRes), Math.max(newestTime(manifest), newestTime(assets)));
        newest = Math.max(newest, newestTime(base.resolve("tools")));
        for (Path p : mainAars) newest = Math.max(newest, Files.getLastModifiedTime(p).toMillis());
        Set<String> rImports = scanRImports();
        // The sorted, comma-joined import list is stored as the stamp's content. Adding or
        // removing an R import therefore forces a relink even when no file is newer.
        String importsKey = String.join(",", new TreeSet<>(rImports));
        // Skipping requires every output to exist, the stamp to be at least as new as newest, and
        // the stamp content to equal importsKey. For example, a stamp at 1000 ms with newest at
        // 1200 ms relinks.
        if (Files.exists(stamp) && Files.exists(apk) && Files.exists(rTxt) && Files.isDirectory(genDir)
                && Files.getLastModifiedTime(stamp).toMillis() >= newest
                && Files.readString(stamp).equals(importsKey)) {
            System.out.println("[android] resources up to date");
            return;
        }

        // The extra apk must exist before linking because it is passed as the first -I, ahead of
        // framework-res.apk.
        Path extraApk = buildExtraFramework();

        // genDir is wiped so that R classes for packages no longer imported do not remain.
        deleteTree(genDir);
        Files.createDirectories(genDir);
        // -m creates package directories under -J, -f overwrites the output apk, and
        // --auto-add-overlay lets later -S directories add resources that earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
                "-M", manifest.toString()));
        if (Files.isDirectory(appRes)) { cmd.add("-S"); cmd.add(appRes.toString()); }
        for (Path r : libRes.values()) { cmd.add("-S"); cmd.add(r.toString()); }
        if (Files.isDirectory(assets)) { cmd.add("-A"); cmd.add(assets.toString()); }
        // --output-text-symbols makes aapt write R.txt into work, which is the rTxt read after
        // linking.
        cmd.addAll(List.of("-I", extraApk.toString(), "-I", frameworkRes.toString(),
                "--output-text-symbols", work.toString(), "-J", genDir.toString(), "-F", apk.toString()));
        // run throws on a nonzero exit, so the stamp is not written and the next run links again.
        run(cmd, null);

        Map<String, String> merged = readRTxt(rTxt);
        Set<String> written = new HashSet<>();
        // The app package is seeded because -J has already written its R.java. Set.add returns
        // false for a package already written, so each package gets exactly one R class.
        written.add(APP_PACKAGE);
        for (Map.Entry<String, String> e : libPackage.entrySet()) {
            String pkg = e.getValue();
            Path libR = work.resolve("aar").resolve(e.getKey()).resolve("R.txt");
            // A library needs its own R.txt inside the AAR. That file picks which symbols go into
            // its R class, while the values come from the merged R.txt, so ids match the final
            // link.
            if (!Files.exists(libR) || !written.add(pkg)) continue;
            writeR(genDir, pkg, readRTxt(libR).keySet(), merged);
        }
        // Other imported packages get an R class holding only the app's own symbols, with the
        // merged ids. Packages already written for a library are skipped.
        Set<String> own = ownSymbols(appRes);
        for (String pkg : rImports) {
            if (written.add(pkg)) writeR(genDir, pkg, own, merged);
        }
        // The stamp is written last, after every step has succeeded, so its modification time
        // marks a complete link.
        Files.writeString(stamp, importsKey);
        System.out.println("[android] linked " + (libRes.size() + 1) + " resource dirs, R for " + written.size() + " packages");
    }

    // ---- AARs ----

    static void unpackAar(Path aar, Path dir, Path classes) throws IOException {
        // The unpack marker belongs to the extraction directory. The class marker is named after
        // the AAR stem inside each classes directory, so one AAR is copied into each classes
        // directory once.
        Path marker = dir.resolve(".unpacked");
        Path classMarker = classes.resolve(".aar-" + stem(aar));
        if (!Files.exists(marker)) {
            // Deleting first clears anything left by an extraction that stopped before its marker
            // was written.
            deleteTree(dir);
            unzip(Files.newInputStream(aar), dir, null);
            Files.writeString(marker, "");
        }
        if (!Files.exists(classMarker)) {
            Files.createDirectories(classes);
            List<Path> jars = new ArrayList<>();
            if (Files.exists(dir.resolve("classes.jar"))) jars.add(dir.resolve("classes.jar"));
            jars.addAll(list(dir.resolve("libs"), ".jar"));
            for (Path jar : jars) {
                // The filter keeps every entry outside META-INF, plus META-INF/services/ entries
                // and any .kotlin_module; other META-INF files are dropped. REPLACE_EXISTING lets
                // a later jar overwrite an earlier jar's file with the same name.
                unzip(Files.newInputStream(jar), classes, n -> !n.startsWith("META-INF/") || n.startsWith("META-INF/services/") || n.endsWith(".kotlin_module"));
            }
            Files.writeString(classMarker, "");
        }
    }

    /**
     * A null filter in unzip accepts every entry.
     */
    interface NameFilter { boolean accept(String name); }

    static void unzip(InputStream in, Path dest, NameFilter filter) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new BufferedInputStream(in))) {
            ZipEntry e;
            while ((e = zin.getNextEntry()) != null) {
                if (e.isDirectory() || (filter != null && !filter.accept(e.getName()))) continue;
                // Normalizing and then checking startsWith skips any entry whose name resolves
                // outside dest, such as "../x".
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest)) continue;
                Files.createDirectories(out.getParent());
                Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    static String manifestPackage(Path manifest) throws IOException {
        if (!Files.exists(manifest)) return null;
        // The first package="..." found anywhere in the text wins, with spaces allowed around '='.
        // For example, package = "a.b" gives "a.b".
        Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(Files.readString(manifest));
        return m.find() ? m.group(1) : null;
    }

    // ---- aapt2 syntax -> aapt v1 ----

    static void sanitize(Path res, Path out) throws Exception {
        Map<String, String> macros = new HashMap<>();
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        for (Path p : files) {
            if (!p.getParent().getFileName().toString().startsWith("values") || !p.toString().endsWith(".xml")) continue;
            Document d = f.newDocumentBuilder().parse(p.toFile());
            NodeList nl = d.getElementsByTagName("macro");
            for (int i = 0; i < nl.getLength(); i++) {
                Element m = (Element) nl.item(i);
                macros.put(m.getAttribute("name"), m.getTextContent().trim());
            }
        }
        for (Path p : files) {
            Path rel = res.relativize(p);
            Path dest = out.resolve(rel);
            Files.createDirectories(dest.getParent());
            String dirName = p.getParent().getFileName().toString();
            // Files that are not XML, such as images, are copied byte for byte.
            if (!p.toString().endsWith(".xml")) { Files.copy(p, dest, StandardCopyOption.REPLACE_EXISTING); continue; }
            Document d = f.newDocumentBuilder().parse(p.toFile());
            // Values files get fixValues. Every other XML file gets macro inlining, @id-to-@+id
            // rewriting and inline-attribute extraction, with its counter starting at 0 and names
            // based on its own file name.
            if (dirName.startsWith("values")) fixValues(d, macros);
            else {
                inlineMacros(d.getDocumentElement(), macros);
                forwardIds(d.getDocumentElement());
                extractInlineAttrs(d, dest, 0);
            }
            write(d, dest);
        }
    }

    static void fixValues(Document d, Map<String, String> macros) {
        Element root = d.getDocumentElement();
        // Only direct children of the root are handled. A snapshot list is used so that removing
        // or replacing children does not disturb the loop.
        List<Element> children = elements(root);
        for (Element e : children) {
            String tag = e.getTagName();
            if (tag.equals("macro")) { root.removeChild(e); continue; }
            // <id name="x"/> becomes <item type="id" name="x"/>; only the name is carried over.
            if (tag.equals("id")) {
                Element item = d.createElement("item");
                item.setAttribute("type", "id");
                item.setAttribute("name", e.getAttribute("name"));
                root.replaceChild(item, e);
                continue;
            }
            // A dimen whose trimmed text ends in %, such as "50%", is rewritten as <item
            // type="dimen" name="...">50%</item>.
            if (tag.equals("dimen") && e.getTextContent().trim().endsWith("%")) {
                Element item = d.createElement("item");
                item.setAttribute("type", "dimen");
                item.setAttribute("name", e.getAttribute("name"));
                item.setTextContent(e.getTextContent().trim());
                root.replaceChild(item, e);
                continue;
            }
            // Inside a declare-styleable, each android: entry loses its format attribute and keeps
            // only its name.
            if (tag.equals("declare-styleable")) {
                for (Element a : elements(e)) {
                    if (a.getAttribute("name").startsWith("android:")) a.removeAttribute("format");
                }
            }
            // Macros are inlined in every other kept child, including declare-styleable, after the
            // rewrites above.
            inlineMacros(e, macros);
        }
    }

    static void inlineMacros(Element e, Map<String, String> macros) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            // "@macro/" is 7 characters, so substring(7) is the macro name. An unknown macro
            // becomes the empty string.
            if (a.getValue().startsWith("@macro/")) a.setValue(macros.getOrDefault(a.getValue().substring(7), ""));
        }
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) inlineMacros((Element) n, macros);
            else if (n instanceof Text && n.getNodeValue().trim().startsWith("@macro/")) {
                n.setNodeValue(macros.getOrDefault(n.getNodeValue().trim().substring(7), ""));
            }
        }
    }

    static void forwardIds(Element e) {
        NamedNodeMap attrs = e.getAttributes();
        for (int i = 0; i < attrs.getLength(); i++) {
            Attr a = (Attr) attrs.item(i);
            // substring(4) drops "@id/", so "@id/title" becomes "@+id/title". Only attributes are
            // rewritten, not text, and the rewrite recurses into all child elements.
            if (a.getValue().startsWith("@id/")) a.setValue("@+id/" + a.getValue().substring(4));
        }
        for (Element c : elements(e)) forwardIds(c);
    }

    static final String AAPT_NS = "http://schemas.android.com/aapt";
    static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /** Moves each inline {@code <aapt:attr>} into a file of its own beside the parent and points the attribute at it. */
    static int extractInlineAttrs(Document d, Path dest, int counter) throws Exception {
        // The list is re-queried after each extraction and item 0 is always taken. Removing an
        // aapt:attr also removes any aapt:attr nested inside it, and the recursion handles those
        // in the new document.
        NodeList nl = d.getElementsByTagNameNS(AAPT_NS, "attr");
        while (nl.getLength() > 0) {
            Element attr = (Element) nl.item(0);
            Element parent = (Element) attr.getParentNode();
            String attrName = attr.getAttribute("name");
            // The first element child becomes the extracted resource. An aapt:attr with no element
            // child throws IndexOutOfBoundsException.
            Element child = elements(attr).get(0);
            String baseName = dest.getFileName().toString().replace(".xml", "");
            // For example, dest ic_foo.xml with counter 0 gives ic_foo_inline_0. The counter is
            // threaded through the recursion and returned, so nested extractions from one file get
            // distinct numbers.
            String newName = baseName + "_inline_" + (counter++);
            String dirName = dest.getParent().getFileName().toString();
            String tag = child.getTagName();
            String childType = tag.equals("objectAnimator") || tag.equals("animator") || tag.equals("set")
                    || tag.equals("propertyValuesHolder") ? "animator" : "drawable";
            // The directory qualifier is kept. "drawable-v21" gives "-v21", so the file goes to
            // res/drawable-v21/, while "layout" gives "", so it goes to res/drawable/.
            String qualifier = dirName.contains("-") ? dirName.substring(dirName.indexOf('-')) : "";
            Document nd = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Node imported = nd.importNode(child, true);
            nd.appendChild(imported);
            Element ne = (Element) imported;
            // Prefix declarations are set on the new root so that the standalone file declares the
            // android and aapt prefixes its attributes use.
            ne.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:android", ANDROID_NS);
            ne.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:aapt", AAPT_NS);
            Path nf = dest.getParent().getParent().resolve(childType + qualifier).resolve(newName + ".xml");
            Files.createDirectories(nf.getParent());
            // Recursion runs before write, so the saved file already has its own inline attributes
            // moved out.
            counter = extractInlineAttrs(nd, nf, counter);
            write(nd, nf);
            String local = attrName.contains(":") ? attrName.substring(attrName.indexOf(':') + 1) : attrName;
            // "android:drawable" is set in the android namespace to, for example,
            // "@drawable/ic_foo_inline_0". Any other name is set as a plain attribute with the
            // qualified name as given.
            if (attrName.startsWith("android:")) parent.setAttributeNS(ANDROID_NS, "android:" + local, "@" + childType + "/" + newName);
            else parent.setAttribute(attrName, "@" + childType + "/" + newName);
            parent.removeChild(attr);
            nl = d.getElementsByTagNameNS(AAPT_NS, "attr");
        }
        return counter;
    }

    static List<Element> elements(Element e) {
        List<Element> out = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) out.add((Element) n);
        return out;
    }

    static void write(Document d, Path dest) throws Exception {
        // An identity transform serializes the DOM as UTF-8 and overwrites dest.
        Transformer t = TransformerFactory.newInstance().newTransformer();
        t.setOutputProperty(OutputKeys.ENCODING, "utf-8");
        try (OutputStream os = Files.newOutputStream(dest)) { t.transform(new DOMSource(d), new StreamResult(os)); }
    }

    // ---- framework symbols newer than framework-res.apk ----

    static Path buildExtraFramework() throws Exception {
        Path dir = work.resolve("extra-framework");
        Path apk = dir.resolve("extra-framework.apk");
        // The apk is built only when absent. Later runs reuse it until the work directory is
        // removed.
        if (Files.exists(apk)) return apk;
        deleteTree(dir);
        Files.createDirectories(dir.resolve("res/values"));
        Set<String> known = new HashSet<>();
        // The pattern matches dump lines such as "spec resource 0x01010000 android:attr/theme",
        // and known stores them as "attr/theme".
        Pattern spec = Pattern.compile("spec resource 0x[0-9a-f]+ android:([a-z]+)/([^:\\s]+)");
        for (String line : run(List.of("aapt", "dump", "resources", frameworkRes.toString()), null).split("\n")) {
            Matcher m = spec.matcher(line);
            if (m.find()) known.add(m.group(1) + "/" + m.group(2));
        }
        StringBuilder pub = new StringBuilder("<resources>\n");
        StringBuilder defs = new StringBuilder("<resources>\n");
        // The null parent loader means android.R classes come only from android-all.jar, not from
        // this tool's class path.
        try (URLClassLoader cl = new URLClassLoader(new URL[]{androidAll.toUri().toURL()}, null)) {
            for (String type : EXTRA_TYPES) {
                Class<?> c = Class.forName("android.R$" + type, false, cl);
                Map<Integer, Integer> typeIds = new HashMap<>();
                List<Field> fresh = new ArrayList<>();
                for (Field fl : c.getFields()) {
                    if (fl.getType() != int.class || known.contains(type + "/" + fl.getName())) continue;
                    fresh.add(fl);
                }
                // The type byte is (id >> 16) & 0xff; for 0x01010000 that gives 0x01. The most
                // common type byte across a class becomes mainType, with 0 for a class that has no
                // int fields. Fresh fields with any other type byte are skipped.
                for (Field fl : c.getFields()) if (fl.getType() == int.class) typeIds.merge((fl.getInt(null) >> 16) & 0xff, 1, Integer::sum);
                int mainType = typeIds.entrySet().stream().max(Map.Entry.comparingByValue()).map(Map.Entry::getKey).orElse(0);
                for (Field fl : fresh) {
                    int id = fl.getInt(null);
                    if (((id >> 16) & 0xff) != mainType) continue;
                    String n = fl.getName();
                    // Each <public> entry pins the exact id that android.R reports for the symbol
                    // in the built apk.
                    pub.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>\n", type, n, id));
                    switch (type) {
                        // Every public symbol also needs a definition. The values here are fixed
                        // placeholders chosen for each type.
                        case "attr": defs.append("  <attr name=\"").append(n).append("\" format=\"reference|string|integer|boolean|color|float|dimension|fraction\"/>\n"); break;
                        case "color": defs.append("  <color name=\"").append(n).append("\">#ff000000</color>\n"); break;
                        case "dimen": defs.append("  <dimen name=\"").append(n).append("\">0dp</dimen>\n"); break;
                        case "string": defs.append("  <string name=\"").append(n).append("\">").append(n).append("</string>\n"); break;
                        case "bool": defs.append("  <bool name=\"").append(n).append("\">false</bool>\n"); break;
                        case "integer": defs.append("  <integer name=\"").append(n).append("\">0</integer>\n"); break;
                        case "id": defs.append("  <item type=\"id\" name=\"").append(n).append("\"/>\n"); break;
                        case "drawable": defs.append("  <drawable name=\"").append(n).append("\">#00000000</drawable>\n"); break;
                    }
                }
            }
        }
        Files.writeString(dir.resolve("res/values/public.xml"), pub + "</resources>\n");
        Files.writeString(dir.resolve("res/values/defs.xml"), defs + "</resources>\n");
        Files.writeString(dir.resolve("AndroidManifest.xml"), "<manifest xmlns:android=\"" + ANDROID_NS + "\" package=\"android\"/>\n");
        // The manifest's package "android" together with aapt's -x flag builds resources for the
        // framework package id rather than an app's, which matches the pinned 0x01 ids.
        run(List.of("aapt", "package", "-f", "-x", "-M", dir.resolve("AndroidManifest.xml").toString(),
                "-S", dir.resolve("res").toString(), "-F", apk.toString()), null);
        return apk;
    }

    // ---- R classes ----

    /** Key "type name" -> the rest of the R.txt line after the name ("0x7f..." or "{ ... }" or "3"). */
    static Map<String, String> readRTxt(Path p) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        for (String line : Files.readAllLines(p)) {
            // A limit of 4 keeps array values whole. "int id title 0x7f0a0001" becomes key "int id
            // title" and value "0x7f0a0001". Lines with fewer than four tokens are skipped, and a
            // repeated key keeps its later value.
            String[] parts = line.trim().split("\\s+", 4);
            if (parts.length < 4) continue;
            m.put(parts[0] + " " + parts[1] + " " + parts[2], parts[3]);
        }
        return m;
    }

    static void writeR(Path genDir, String pkg, Collection<String> keys, Map<String, String> merged) throws IOException {
        // The TreeMap sorts the nested classes by type name, while fields keep their merged R.txt
        // order.
        Map<String, StringBuilder> byType = new TreeMap<>();
        Set<String> wanted = new HashSet<>(keys);
        for (Map.Entry<String, String> e : merged.entrySet()) {
            String key = e.getKey();
            // Only merged entries whose key is wanted are written, so a wanted key missing from
            // the merged R.txt produces no field.
            if (!wanted.contains(key)) continue;
            String[] k = key.split(" ");
            String javaType = k[0];
            String value = e.getValue();
            // A styleable value such as "{ 0x1, 0x2 }" becomes "new int[] { 0x1, 0x2 }".
            if (javaType.equals("int[]")) value = "new int[] " + value;
            byType.computeIfAbsent(k[1], t -> new StringBuilder())
                    .append("    public static final ").append(javaType).append(' ').append(k[2]).append(" = ").append(value).append(";\n");
        }
        StringBuilder sb = new StringBuilder("/* Written by tools/AndroidResources.java from the merged resources. */\npackage ")
                .append(pkg).append(";\n\npublic final class R {\n");
        for (Map.Entry<String, StringBuilder> e : byType.entrySet()) {
            sb.append("  public static final class ").append(e.getKey()).append(" {\n").append(e.getValue()).append("  }\n");
        }
        sb.append("}\n");
        // A package a.b.c is written to genDir/a/b/c/R.java, replacing any existing file there.
        Path out = genDir.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, sb);
    }

    /** Packages other than the app's whose R class the sources import. */
    static Set<String> scanRImports() throws IOException {
        Set<String> pkgs = new TreeSet<>();
        // The pattern matches a whole line "import x.y.R;", with the semicolon optional. Static
        // imports and imports such as x.R.id do not match.
        Pattern p = Pattern.compile("^import\\s+([a-z][\\w.]*)\\.R\\s*;?\\s*$", Pattern.MULTILINE);
        for (String root : List.of("src/main/java", "stubs", "unbuilt", "src/test/java")) {
            Path dir = base.resolve(root);
            if (!Files.isDirectory(dir)) continue;
            try (Stream<Path> s = Files.walk(dir)) {
                for (Path f : s.filter(x -> x.toString().endsWith(".java") || x.toString().endsWith(".kt")).collect(Collectors.toList())) {
                    Matcher m = p.matcher(Files.readString(f));
                    while (m.find()) if (!m.group(1).equals(APP_PACKAGE)) pkgs.add(m.group(1));
                }
            }
        }
        return pkgs;
    }

    /** The "type name" keys of the symbols that src/main/res itself defines. */
    static Set<String> ownSymbols(Path res) throws Exception {
        Set<String> out = new HashSet<>();
        if (!Files.isDirectory(res)) return out;
        // Ids created with @+id in any XML file, including values files, are collected, with dots
        // turned into underscores: "@+id/a.b" becomes "int id a_b".
        Pattern newId = Pattern.compile("@\\+id/([\\w.]+)");
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) { files = s.filter(Files::isRegularFile).collect(Collectors.toList()); }
        for (Path p : files) {
            String dir = p.getParent().getFileName().toString();
            // The type is the directory name before its first '-', so "layout-land" gives
            // "layout". The name is the file name before its first dot, so "foo.9.png" gives
            // "foo".
            String type = dir.contains("-") ? dir.substring(0, dir.indexOf('-')) : dir;
            String name = p.getFileName().toString();
            if (name.contains(".")) name = name.substring(0, name.indexOf('.'));
            if (p.toString().endsWith(".xml")) {
                Matcher m = newId.matcher(Files.readString(p));
                while (m.find()) out.add("int id " + m.group(1).replace('.', '_'));
            }
            // Each file outside values/ adds one symbol, such as "int drawable foo". Values files
            // are parsed and each child of the root adds its own entries.
            if (!type.equals("values")) { out.add("int " + type + " " + name); continue; }
            Element root = f.newDocumentBuilder().parse(p.toFile()).getDocumentElement();
            for (Element e : elements(root)) {
                String tag = e.getTagName();
                String n = e.getAttribute("name").replace('.', '_');
                switch (tag) {
                    case "declare-styleable":
                        out.add("int[] styleable " + n);
                        // For declare-styleable Foo with child android:text, the index symbol is
                        // "int styleable Foo_android_text". Non-android children also declare "int
                        // attr" symbols.
                        for (Element a : elements(e)) out.add("int styleable " + n + "_" + a.getAttribute("name").replace(':', '_').replace('.', '_'));
                        for (Element a : elements(e)) if (!a.getAttribute("name").startsWith("android:")) out.add("int attr " + a.getAttribute("name"));
                        break;
                    case "item": out.add("int " + e.getAttribute("type") + " " + n); break;
                    case "string-array": case "integer-array": case "array": out.add("int array " + n); break;
                    case "public": case "eat-comment": case "skip": break;
                    // Other tags use the tag itself as the type, so <string name="x"> gives "int
                    // string x".
                    default: out.add("int " + tag + " " + n);
                }
            }
        }
        return out;
    }

    // ---- small helpers ----

    static String run(List<String> cmd, Path dir) throws Exception {
        // Stderr is merged into stdout. All output is read before waitFor, so the child cannot
        // stall on a full pipe.
        ProcessBuilder pb = new ProcessBuilder(cmd).redirectErrorStream(true);
        if (dir != null) pb.directory(dir.toFile());
        Process p = pb.start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            System.err.println(out);
            // The message names at most the first three tokens, for example "failed: aapt package
            // -f", after the full output has been printed.
            throw new IllegalStateException("failed: " + String.join(" ", cmd.subList(0, Math.min(3, cmd.size()))));
        }
        return out;
    }

    static List<Path> list(Path dir, String suffix) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            // The suffix test runs on the whole path string, and the sorting makes the order of
            // the results stable.
            return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    static String stem(Path p) {
        String n = p.getFileName().toString();
        // The stem is the text before the last dot, so "foo-1.2.aar" gives "foo-1.2". A name with
        // no dot throws StringIndexOutOfBoundsException.
        return n.substring(0, n.lastIndexOf('.'));
    }

    static boolean hasFiles(Path dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir)) { return s.anyMatch(Files::isRegularFile); }
    }

    static long newestTime(Path p) throws IOException {
        if (!Files.exists(p)) return 0;
        try (Stream<Path> s = Files.walk(p)) {
            // The walk includes directories as well as files, and an entry whose time cannot be
            // read counts as 0.
            return s.mapToLong(x -> { try { return Files.getLastModifiedTime(x).toMillis(); } catch (IOException e) { return 0; } }).max().orElse(0);
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order sorts each child before its parent, so every directory is empty by the
            // time it is deleted.
            for (Path x : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(x);
        }
    }
}
