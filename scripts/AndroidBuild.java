/*
 * Runs as a single-file Java program before compilation and turns the AARs in target/aars into
 * inputs for an ordinary Java and Robolectric build. main unpacks each AAR into target/aar/<name>,
 * extracts its jars into target/classes, has fixResources patch its res directory in place, and
 * records its package. It then builds one aapt command over the app's manifest and res plus every
 * collected res directory. Once aapt succeeds, it adds an alias field to the generated R.java
 * files and writes the properties file. The order matters: aapt must read the patched resources,
 * and the alias patch edits aapt's output.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by Maven before compiling: unpacks the Android libraries (AARs) that
 * dependency:copy-dependencies put in target/aars, puts their classes on the class path
 * (target/classes), rewrites their resources into a form that Debian's aapt v1 reads,
 * runs aapt over the app's and the libraries' resources (R sources and target/resources.ap_),
 * and writes the test_config.properties through which Robolectric finds them.
 *
 * Usage: java scripts/AndroidBuild.java BASEDIR BUILDDIR
 */
public class AndroidBuild {
    /**
     * Passed to aapt with -I, so references to android: resources and attributes resolve against
     * this framework APK.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";

    public static void main(String[] args) throws Exception {
        // Both arguments are made absolute, so the paths written into the aapt command and the
        // properties file do not depend on the current directory.
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = Paths.get(args[1]).toAbsolutePath();
        Path aars = target.resolve("aars");
        Path unpacked = target.resolve("aar");
        Path classes = target.resolve("classes");
        Files.createDirectories(classes);
        List<Path> resDirs = new ArrayList<>();
        // A TreeSet keeps the package list sorted and free of duplicates, so --extra-packages
        // comes out the same on every run; the app's base package is always in it.
        Set<String> packages = new TreeSet<>();
        packages.add("com.veldedor");
        List<Path> list;
        try (Stream<Path> s = Files.list(aars)) {
            // Files.list throws if target/aars is missing. Sorting fixes the order in which
            // libraries are unpacked, which is also the order of their -S arguments to aapt.
            list = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : list) {
            // For example, foo-1.2.aar unpacks to target/aar/foo-1.2. The directory is deleted
            // first so that no files from an earlier unpack remain.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = unpacked.resolve(name);
            deleteTree(dir);
            unzip(aar, dir);
            Path jar = dir.resolve("classes.jar");
            // classes.jar and every jar under libs are extracted straight into target/classes;
            // because of REPLACE_EXISTING, a later extraction overwrites a file with the same
            // name.
            if (Files.exists(jar)) unzip(jar, classes);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    for (Path l : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList())) unzip(l, classes);
                }
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            Path res = dir.resolve("res");
            if (Files.exists(manifest)) {
                // The package attribute is taken by regex, and the first match wins. A library
                // with neither res nor R.txt adds no package, so no R class is generated for it.
                Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(read(manifest));
                if (m.find() && (Files.isDirectory(res) || Files.exists(dir.resolve("R.txt")))) packages.add(m.group(1));
            }
            if (Files.isDirectory(res)) {
                // Edits the unpacked copy in place, before aapt reads it.
                fixResources(res);
                resDirs.add(res);
            }
        }

        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m writes R.java into package directories under -J, and -f overwrites existing output.
        // The app's own res is always the first -S argument.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        for (Path r : resDirs) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.add("-A");
            cmd.add(assets.toString());
        }
        cmd.addAll(List.of("-I", FRAMEWORK, "-J", gen.toString(), "-F", target.resolve("resources.ap_").toString(),
                "--extra-packages", String.join(":", packages)));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // aapt's output goes to this console through inheritIO. A nonzero exit stops the build
        // before the R patch and the config file are written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Core's compat colour inflater reads ColorStateListItem_android_lStar, which is dropped above.
        try (Stream<Path> s = Files.walk(gen)) {
            // Example: "public static final int ColorStateListItem_lStar = 3;" gains a following
            // line, "public static final int ColorStateListItem_android_lStar = 3;". Group 1
            // carries over "final" only when the original line had it, and a file that already
            // contains the alias is left alone.
            for (Path r : s.filter(f -> f.getFileName().toString().equals("R.java")).collect(Collectors.toList())) {
                String text = read(r);
                Matcher m = Pattern.compile("public static (final )?int ColorStateListItem_lStar\\s*=\\s*(\\d+);").matcher(text);
                if (m.find() && !text.contains("ColorStateListItem_android_lStar")) {
                    text = text.replace(m.group(0), m.group(0)
                            + "\n        public static " + (m.group(1) == null ? "" : m.group(1))
                            + "int ColorStateListItem_android_lStar = " + m.group(2) + ";");
                    write(r, text);
                }
            }
        }

        // Placing the file under test-classes puts it on the test class path as
        // com/android/tools/test_config.properties. Its values are absolute paths built from base
        // and target.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        write(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_custom_package=com.faras.deliveryman\n");
    }

    /** Rewrites library resources that aapt v1 rejects. */
    static void fixResources(Path res) throws IOException {
        // Works on one resource-type directory at a time. Directories qualified for API 31 or
        // higher are removed; XML files in the others are rewritten by regex and written back only
        // if their text changed.
        List<Path> dirs;
        try (Stream<Path> s = Files.list(res)) {
            dirs = s.collect(Collectors.toList());
        }
        Pattern api = Pattern.compile("-v(\\d+)");
        for (Path d : dirs) {
            Matcher m = api.matcher(d.getFileName().toString());
            // find() takes the first -vNN in the name. For example, values-v31 and
            // values-night-v31 are deleted, while values-v21 is kept; a name without -v plus
            // digits is always kept.
            if (m.find() && Integer.parseInt(m.group(1)) >= 31) {
                deleteTree(d);
                continue;
            }
            // kind is the full directory name, so values-v21 counts as values and layout-land
            // counts as layout.
            String kind = d.getFileName().toString();
            List<Path> files;
            try (Stream<Path> s = Files.list(d)) {
                files = s.filter(f -> f.toString().endsWith(".xml")).collect(Collectors.toList());
            }
            for (Path f : files) {
                String text = read(f);
                // android:lStar attributes and declarations are stripped from every XML file in
                // every kept directory, not just from values.
                String out = text.replaceAll("\\s*android:lStar=\"[^\"]*\"", "")
                        .replaceAll("<attr name=\"android:lStar\"\\s*/>", "");
                if (kind.startsWith("values")) {
                    // In values files, <id .../> becomes <item type="id" .../>, and format is
                    // removed from android: attr references whether it comes before or after name.
                    // A dimen whose text ends in %, such as <dimen name="x">50%</dimen>, becomes
                    // <item name="x" type="fraction">50%</item>.
                    out = out.replaceAll("<id ([^>]*)/>", "<item type=\"id\" $1/>")
                            .replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                            .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:)", "<attr $1")
                            .replaceAll("<dimen name=\"([^\"]+)\">([^<]*%)</dimen>", "<item name=\"$1\" type=\"fraction\">$2</item>");
                    // Runs last, on the whole file text, after the regex rewrites above.
                    out = dropDuplicateAttrs(out);
                } else if (kind.startsWith("layout")) {
                    // Every @id/ reference becomes @+id/, so aapt creates an id that is referenced
                    // before it is declared.
                    out = out.replace("\"@id/", "\"@+id/");
                }
                if (!out.equals(text)) write(f, out);
            }
        }
    }

    /** Within one declare-styleable, keeps the first of several same-named attrs. */
    static String dropDuplicateAttrs(String text) {
        // (?s) with a lazy .*? lets a block span lines while stopping at its own closing tag. Text
        // outside the blocks is copied unchanged by appendReplacement and appendTail.
        Matcher block = Pattern.compile("(?s)<declare-styleable[^>]*>.*?</declare-styleable>").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (block.find()) {
            // seen is reset for each block, so the same attr name in two different styleables is
            // kept in both.
            Set<String> seen = new HashSet<>();
            // An attr is either self-closing or runs to its first </attr>, so an attr with enum or
            // flag children is dropped whole. Example: in <attr name="a"/><attr name="a"
            // format="x"/> only the first attr stays, and the second becomes an empty string.
            Matcher attr = Pattern.compile("(?s)<attr name=\"([^\"]+)\"[^>]*?(/>|>.*?</attr>)").matcher(block.group());
            StringBuilder b = new StringBuilder();
            while (attr.find()) attr.appendReplacement(b, seen.add(attr.group(1)) ? Matcher.quoteReplacement(attr.group()) : "");
            attr.appendTail(b);
            // quoteReplacement stops any $ or backslash in the XML from being read as a group
            // reference.
            block.appendReplacement(sb, Matcher.quoteReplacement(b.toString()));
        }
        block.appendTail(sb);
        return sb.toString();
    }

    static void unzip(Path zip, Path dest) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(zip))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                // Entries that resolve outside dest after normalize() are skipped, as is
                // everything under META-INF/.
                Path out = dest.resolve(e.getName()).normalize();
                if (!out.startsWith(dest) || e.getName().startsWith("META-INF/")) continue;
                if (e.isDirectory()) {
                    Files.createDirectories(out);
                } else {
                    // Parent directories are created for each file, because a zip need not list a
                    // directory entry before the files inside it.
                    Files.createDirectories(out.getParent());
                    Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    static void deleteTree(Path p) throws IOException {
        if (!Files.exists(p)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse path order puts each child before its parent, so every directory is already
            // empty when it is deleted. A missing path does nothing.
            for (Path f : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(f);
        }
    }

    /**
     * Reads and writes always use UTF-8, whatever the platform default is.
     */
    static String read(Path p) throws IOException {
        return new String(Files.readAllBytes(p), StandardCharsets.UTF_8);
    }

    static void write(Path p, String s) throws IOException {
        Files.write(p, s.getBytes(StandardCharsets.UTF_8));
    }
}
