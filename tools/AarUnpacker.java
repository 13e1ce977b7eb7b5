/*
 * Build helper, run by exec-maven-plugin in generate-sources (JDK only, single-file launch).
 * Maven puts no .aar on a classpath: this unzips each aar's classes.jar and libs/*.jar that
 * copy-dependencies left in target/aars/main (into target/classes) and target/aars/test (into
 * target/test-classes), runs Debian's aapt once over src/main/res and the aars' res folders to make
 * the R classes and target/resources.ap_, and writes the test_config.properties Robolectric reads.
 * Usage: java tools/AarUnpacker.java <project dir> <framework-res.apk>
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

public class AarUnpacker {
    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Set<String> mainAars = new HashSet<>();
        List<String> resArgs = new ArrayList<>();
        Set<String> packages = new TreeSet<>();
        // Scopes run in the fixed order main then test, so mainAars is filled with every main aar
        // before any test aar is checked.
        for (String scope : new String[]{"main", "test"}) {
            Path dir = target.resolve("aars").resolve(scope);
            if (!Files.isDirectory(dir)) {
                continue;
            }
            Path out = target.resolve(scope.equals("main") ? "classes" : "test-classes");
            Files.createDirectories(out);
            try (DirectoryStream<Path> aars = Files.newDirectoryStream(dir, "*.aar")) {
                for (Path aar : aars) {
                    String name = aar.getFileName().toString();
                    // A test-scope aar whose file name was already seen under main is skipped
                    // entirely, so its classes and res are not unpacked a second time into
                    // test-classes.
                    if (scope.equals("test") && mainAars.contains(name)) {
                        continue;
                    }
                    mainAars.add(name);
                    // Each aar gets its own res folder named after the file without the extension,
                    // for example foo-1.0.aar goes to target/aar-res/foo-1.0.
                    Path res = target.resolve("aar-res").resolve(name.replace(".aar", ""));
                    String pkg = unpack(aar, out, res);
                    // An aar with no manifest package or no res folder still has its jars
                    // unpacked, but it adds no -S folder and no extra package to the aapt run.
                    if (pkg != null && Files.isDirectory(res.resolve("res"))) {
                        resArgs.add("-S");
                        resArgs.add(res.resolve("res").toString());
                        packages.add(pkg);
                    }
                }
            }
        }
        Path rDir = target.resolve("generated-sources").resolve("r");
        Files.createDirectories(rDir);
        // --non-constant-id keeps the generated R fields from being compile-time constants, and
        // --auto-add-overlay lets the later -S folders add resources that src/main/res lacks.
        List<String> cmd = new ArrayList<>(Arrays.asList("aapt", "package", "-f", "-m", "--non-constant-id",
                "--auto-add-overlay", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", args[1], "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        // The aar res folders follow src/main/res, in the order the directory stream listed the
        // aars.
        cmd.addAll(resArgs);
        if (!packages.isEmpty()) {
            cmd.add("--extra-packages");
            // The TreeSet keeps package names sorted and unique, so the list is stable, for
            // example "a.b:c.d".
            cmd.add(String.join(":", packages));
        }
        Process aapt = new ProcessBuilder(cmd).inheritIO().start();
        // waitFor blocks until aapt exits, and a nonzero exit stops the build before any config is
        // written.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
        // The properties file is placed in test-classes under com/android/tools, the classpath
        // resource Robolectric reads.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.write(config, Arrays.asList(
                "android_resource_apk=" + target.resolve("resources.ap_"),
                "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml")));
    }

    /** Unzips the aar's jars into out and its res/ into resDir; returns its manifest package. */
    private static String unpack(Path aar, Path out, Path resDir) throws IOException {
        // The result stays null when the aar has no AndroidManifest.xml or its manifest has no
        // package attribute.
        String pkg = null;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry entry : Collections.list(zip.entries())) {
                String name = entry.getName();
                if (entry.isDirectory()) {
                    continue;
                }
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    // The inner jars are streamed straight out of the aar, and each class file
                    // lands in out at its own path.
                    unzip(zip.getInputStream(entry), out);
                } else if (name.startsWith("res/")) {
                    Path file = resDir.resolve(name);
                    Files.createDirectories(file.getParent());
                    byte[] data = zip.getInputStream(entry).readAllBytes();
                    if (name.startsWith("res/values")) {
                        // Only files under res/values are rewritten, as UTF-8 text; other
                        // resources are copied byte for byte.
                        data = fixValues(new String(data, "UTF-8")).getBytes("UTF-8");
                    }
                    Files.write(file, data);
                } else if (name.equals("AndroidManifest.xml")) {
                    Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                            .matcher(new String(zip.getInputStream(entry).readAllBytes(), "UTF-8"));
                    // Only the first package="..." match in the manifest counts.
                    pkg = m.find() ? m.group(1) : null;
                }
            }
        }
        return pkg;
    }

    /** aapt 1 rejects <id name="x"/> in values files and the API 31 attribute android:lStar. */
    private static String fixValues(String xml) {
        // For example, <id name="x"/> becomes <item type="id" name="x"/>.
        xml = xml.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
        return xml.replaceAll("\\s*<attr name=\"android:lStar\"\\s*/>", "")
                .replaceAll("\\s*android:lStar=\"[^\"]*\"", "");
    }

    private static void unzip(InputStream in, Path out) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
            // normalize collapses any ".." segments so that the startsWith test below compares
            // real locations.
            Path file = out.resolve(e.getName()).normalize();
            // Directory entries are skipped because createDirectories makes the parents, and so
            // are entries whose normalized path falls outside out.
            if (e.isDirectory() || !file.startsWith(out)) {
                continue;
            }
            Files.createDirectories(file.getParent());
            // Files.copy reads zin only up to the end of the current entry and replaces a file
            // that an earlier jar wrote at the same path.
            Files.copy(zin, file, StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
