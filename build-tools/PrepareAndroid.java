/*
 * Prepares the Android side of the build: library AARs are unpacked, their resources are rewritten
 * into a form aapt 1 accepts, and aapt is run once to make the R classes and the resource apk.
 * main first unpacks the AARs listed under target/aars/main, which fills target/classes and
 * target/aar-res. It collects the packages of the libraries that declare resources, then unpacks
 * the test-only AARs into target/test-classes. It then runs aapt over the app's res plus every
 * collected res folder, and finally writes the properties file Robolectric reads from the test
 * classpath.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (run by Maven in generate-sources as `java PrepareAndroid.java BASEDIR`): unpacks the
 * libraries' AARs that copy-dependencies put in target/aars/{main,test} (classes into
 * target/classes or target/test-classes, res/ into target/aar-res with the fixes Debian's aapt
 * needs), then runs aapt over the app's and the libraries' resources, making R.java for the app
 * and each library package, the resources apk, and Robolectric's test_config.properties.
 */
public class PrepareAndroid {
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    static final String APP_PACKAGE = "norraren.app.futurepia.messenger";

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path resOut = target.resolve("aar-res");
        // Cleared on every run so resources of a library that has since been dropped do not stay
        // on aapt's -S list.
        deleteTree(resOut);
        List<String> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        Set<String> mainNames = new HashSet<>();
        // Sorted names make the order of the -S folders, and of the unpacked classes, the same on
        // every run.
        for (Path aar : list(target.resolve("aars/main"))) {
            mainNames.add(aar.getFileName().toString());
            String pkg = unpack(aar, target.resolve("classes"), resOut, resDirs);
            if (pkg != null) packages.add(pkg);
        }
        for (Path aar : list(target.resolve("aars/test"))) {
            // An AAR that is on both lists is only unpacked once, into target/classes; its
            // classes, but not its resources, are skipped here.
            if (!mainNames.contains(aar.getFileName().toString())) {
                unpack(aar, target.resolve("test-classes"), null, null);
            }
        }
        // aapt already writes R for the package in the app's manifest, so listing it again in
        // --extra-packages is not needed.
        packages.remove(APP_PACKAGE);
        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        // -m writes R.java under package folders inside -J, and --auto-add-overlay lets the
        // library folders add resources the app's res does not define.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-S", base.resolve("src/main/res").toString()));
        for (String dir : resDirs) {
            cmd.add("-S");
            cmd.add(dir);
        }
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            cmd.add(String.join(":", packages));
        }
        cmd.addAll(Arrays.asList("-J", gen.toString(), "-F", target.resolve("app.apk").toString()));
        // inheritIO sends aapt's messages to the build output, and a non-zero exit code stops the
        // build.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml"),
                "android_resource_apk=" + target.resolve("app.apk"),
                "android_merged_assets=" + base.resolve("src/main/assets"),
                "android_custom_package=" + APP_PACKAGE), StandardCharsets.UTF_8);
    }

    static List<Path> list(Path dir) throws IOException {
        // A missing folder counts as empty, so a build with no test AARs, or no AARs at all, still
        // runs.
        if (!Files.isDirectory(dir)) return Collections.emptyList();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(f -> f.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
    }

    /** Unpacks one AAR; returns its manifest package when its R.txt is not empty. */
    static String unpack(Path aar, Path classes, Path resOut, List<String> resDirs) throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        String pkg = null;
        boolean hasR = false;
        // A null resOut, as test AARs pass it, makes res null; their resources are then never
        // collected and resDirs is left untouched.
        Path res = resOut == null ? null : resOut.resolve(name).resolve("res");
        Map<String, byte[]> files = new TreeMap<>();
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                // Both classes.jar and any jar under libs/ go into the same class folder, and a
                // later entry replaces an earlier one of the same name.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        unjar(in, classes);
                    }
                } else if (n.equals("AndroidManifest.xml")) {
                    String text = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(text);
                    // Only the first package="…" in the manifest text is used; without one pkg
                    // stays null.
                    if (m.find()) pkg = m.group(1);
                } else if (n.equals("R.txt")) {
                    // An R.txt with no bytes means the library declares no resources, so no R
                    // class is made for it.
                    hasR = zip.getInputStream(e).readAllBytes().length > 0;
                } else if (res != null && n.startsWith("res/")) {
                    String folder = n.substring(4, n.lastIndexOf('/'));
                    // The key drops "res/", so "res/values-v31/values.xml" is stored as
                    // "values-v31/values.xml" and is skipped, because its folder is values-v31 and
                    // 31 is above 29.
                    if (!tooNew(folder)) files.put(n.substring(4), zip.getInputStream(e).readAllBytes());
                }
            }
        }
        // macros are inlined where they are used, in any of the library's files
        Map<String, String> macros = new HashMap<>();
        // Macro definitions are read only from values folders, but they are substituted in every
        // XML file of the same library.
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            if (!f.getKey().startsWith("values")) continue;
            Matcher m = MACRO.matcher(new String(f.getValue(), StandardCharsets.UTF_8));
            while (m.find()) macros.put(m.group(1), m.group(2));
        }
        for (Map.Entry<String, byte[]> f : files.entrySet()) {
            String n = f.getKey();
            byte[] data = f.getValue();
            if (n.endsWith(".xml")) {
                String xml = new String(data, StandardCharsets.UTF_8);
                // Up to three passes, so a macro whose value names another macro resolves through
                // at most three levels. A match needs the closing quote or '<' after the name, so
                // @macro/a does not match inside @macro/ab.
                for (int i = 0; i < 3 && xml.contains("@macro/"); i++) {
                    for (Map.Entry<String, String> e : macros.entrySet()) xml = xml.replace("@macro/" + e.getKey() + "\"", e.getValue() + "\"").replace("@macro/" + e.getKey() + "<", e.getValue() + "<");
                }
                // The folder part of the key, such as "layout" or "values-v21", decides which
                // rewrites fix applies; files that are not XML are written unchanged.
                data = fix(n.substring(0, n.lastIndexOf('/')), xml).getBytes(StandardCharsets.UTF_8);
            }
            Path out = res.resolve(n);
            Files.createDirectories(out.getParent());
            Files.write(out, data);
        }
        // Only folders that actually got files are passed to aapt.
        if (res != null && Files.isDirectory(res)) resDirs.add(res.toString());
        // null when the manifest had no package or R.txt was empty, so main leaves this library
        // out of --extra-packages.
        return hasR ? pkg : null;
    }

    /** Folders for API levels above the framework aapt links against (29) are left out. */
    static boolean tooNew(String folder) {
        // find takes the first -vN in the folder name: "values-night-v8" gives 8 and is kept,
        // "values-v31" gives 31 and is dropped.
        Matcher m = Pattern.compile("-v(\\d+)").matcher(folder);
        return m.find() && Integer.parseInt(m.group(1)) > 29;
    }

    static final Pattern MACRO = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>");

    /** The rewrites that make aapt 1 accept what aapt2 wrote for the libraries. */
    static String fix(String folder, String xml) {
        if (folder.startsWith("values")) {
            // a format on a redefined android: attribute
            xml = xml.replaceAll("(<attr[^>]*?name=\"android:[^\"]+\"[^>]*?)\\s+format=\"[^\"]*\"", "$1");
            xml = xml.replaceAll("(<attr[^>]*?)\\s+format=\"[^\"]*\"([^>]*?name=\"android:[^\"]+\")", "$1$2");
            // bare <id> elements
            xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            // Definitions are dropped after unpack has already inlined their values.
            xml = MACRO.matcher(xml).replaceAll("");
            // percent dimensions are fractions
            Matcher pct = Pattern.compile("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>").matcher(xml);
            while (pct.find()) xml = xml.replace("@dimen/" + pct.group(1) + "<", "@fraction/" + pct.group(1) + "<");
            xml = xml.replaceAll("<dimen name=\"([^\"]+)\">([0-9.]+%)</dimen>", "<item name=\"$1\" type=\"fraction\">$2</item>");
            // android:lStar (API 31) is unknown to the framework aapt links against: a local
            // attribute whose R field keeps the name the libraries' classes read
            xml = xml.replace("<attr name=\"android:lStar\"/>", "<attr name=\"android_lStar\" format=\"float\"/>");
        } else {
            // Outside values, every use of the attribute is removed, since the framework has no
            // such attribute to resolve it against.
            xml = xml.replaceAll("\\s+android:lStar=\"[^\"]*\"", "");
        }
        if (folder.startsWith("layout")) {
            // "@+id/" creates the id if no values file declares it, so layouts that reference ids
            // declared elsewhere still link.
            xml = xml.replaceAll("\"@id/", "\"@+id/");
        }
        return xml;
    }

    static void unjar(InputStream in, Path dir) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            String n = e.getName();
            // Manifests and signatures are skipped, but META-INF/services is kept so ServiceLoader
            // registrations survive. module-info.class is skipped so the merged class folder does
            // not become a module.
            if (e.isDirectory() || (n.startsWith("META-INF/") && !n.startsWith("META-INF/services/")) || n.endsWith("module-info.class")) continue;
            Path out = dir.resolve(n);
            Files.createDirectories(out.getParent());
            // Copies only the current entry, because ZipInputStream ends each entry's data at its
            // boundary; the caller closes the underlying stream.
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (Stream<Path> s = Files.walk(dir)) {
            // Reverse order puts every path before its parent folder, so each folder is already
            // empty when it is deleted.
            for (Path p : s.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) Files.delete(p);
        }
    }
}
