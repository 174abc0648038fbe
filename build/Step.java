/*
 * Turns dependency archives into build inputs. main walks target/aar/main and then target/aar/test
 * in the order list gives. Plain jars go straight to copyClasses. Other files are opened by
 * openAar, which copies their jars through copyClasses, unpacks res/ and records each library's
 * manifest package in libRes. For archives marked for renaming, copyClasses moves each class to
 * its renamed path and renameConstants rewrites the names inside it. runAapt runs last and builds
 * its command from libRes, so every archive must be opened first.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.zip.*;

/**
 * Build step run in generate-sources: opens each AAR (classes into target/classes or
 * target/test-classes, res/ into target/aar-res), renames the androidx lifecycle classes
 * back to the android.arch names that support 28.0.0 uses, then runs aapt over the app's
 * and the libraries' resources into target/resources.ap_ and the R sources.
 * Arguments: project dir, target dir, framework-res.apk.
 */
public class Step {
    /**
     * Applied in row order as plain substring replacements: the slash rows hit internal names,
     * descriptors and entry paths, the dot rows hit dotted names, e.g.
     * "androidx/lifecycle/LiveData.class" becomes "android/arch/lifecycle/LiveData.class".
     */
    static final String[][] RENAMES = {
        {"androidx/lifecycle/", "android/arch/lifecycle/"},
        {"androidx/arch/core/", "android/arch/core/"},
        {"androidx/annotation/", "android/support/annotation/"},
        {"androidx.lifecycle.", "android.arch.lifecycle."},
        {"androidx.arch.core.", "android.arch.core."},
    };

    public static void main(String[] args) throws Exception {
        // Positional arguments: args[0] is the project dir, args[1] the target dir, and args[2] is
        // passed to aapt as -I.
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        Path classes = target.resolve("classes"), testClasses = target.resolve("test-classes");
        Path resRoot = target.resolve("aar-res");
        Files.createDirectories(classes);
        Files.createDirectories(testClasses);
        // TreeMap keeps the packages sorted, so the aapt command is the same on each run; runAapt
        // only moves appcompat to the front.
        Map<String, Path> libRes = new TreeMap<>();
        // A test archive with the same file name as a main one is skipped, so its classes are not
        // copied into test-classes a second time.
        Set<String> mainNames = new HashSet<>();
        for (Path file : list(target.resolve("aar/main"))) {
            mainNames.add(file.getFileName().toString());
            // Only names starting with "lifecycle-" or "core-" are renamed, e.g.
            // "lifecycle-runtime.aar" matches and "appcompat.aar" does not.
            boolean rename = file.getFileName().toString().matches("(lifecycle|core)-.*");
            if (file.toString().endsWith(".jar")) {
                copyClasses(new FileInputStream(file.toFile()), classes, rename);
            } else {
                openAar(file, classes, resRoot, libRes, rename);
            }
        }
        for (Path file : list(target.resolve("aar/test"))) {
            if (!mainNames.contains(file.getFileName().toString())) {
                // A throwaway map: test libraries' res is unpacked under aar-res but never passed
                // to aapt.
                openAar(file, testClasses, resRoot, new TreeMap<>(), false);
            }
        }
        runAapt(base, target, args[2], libRes);
    }

    /**
     * A missing directory gives an empty list; sorting fixes the order, so when two archives hold
     * the same class the later copy wins.
     */
    static List<Path> list(Path dir) throws IOException {
        List<Path> out = new ArrayList<>();
        if (Files.isDirectory(dir)) {
            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
                ds.forEach(out::add);
            }
        }
        Collections.sort(out);
        return out;
    }

    static void openAar(Path aar, Path classes, Path resRoot, Map<String, Path> libRes, boolean rename)
            throws IOException {
        String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
        Path resDir = resRoot.resolve(name);
        String pkg = null;
        boolean hasRes = false;
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    copyClasses(zip.getInputStream(e), classes, rename);
                } else if (n.startsWith("res/")) {
                    // Strips "res/": "res/values/values.xml" lands in
                    // aar-res/<name>/values/values.xml, replacing an existing file.
                    Path out = resDir.resolve(n.substring(4));
                    Files.createDirectories(out.getParent());
                    Files.copy(zip.getInputStream(e), out, StandardCopyOption.REPLACE_EXISTING);
                    hasRes = true;
                } else if (n.equals("AndroidManifest.xml")) {
                    String xml = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                    Matcher m = Pattern.compile("package\\s*=\\s*\"([^\"]+)\"").matcher(xml);
                    pkg = m.find() ? m.group(1) : null;
                }
            }
        }
        // Renamed archives stay out of aapt; a library without res is still recorded, with null,
        // so runAapt names its package in --extra-packages but adds no -S.
        if (pkg != null && !rename) {
            libRes.put(pkg, hasRes ? resDir : null);
        }
    }

    static void copyClasses(InputStream jar, Path classes, boolean rename) throws IOException {
        try (ZipInputStream in = new ZipInputStream(jar)) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                String n = e.getName();
                if (e.isDirectory() || !n.endsWith(".class")) {
                    continue;
                }
                byte[] data = in.readAllBytes();
                if (rename) {
                    // The output path is renamed too, so the file sits where its new internal name
                    // points.
                    n = renamed(n);
                    data = renameConstants(data);
                }
                Path out = classes.resolve(n);
                Files.createDirectories(out.getParent());
                Files.write(out, data);
            }
        }
    }

    /**
     * Every occurrence is replaced, also inside descriptors, e.g.
     * "Landroidx/arch/core/util/Function;" becomes "Landroid/arch/core/util/Function;".
     */
    static String renamed(String s) {
        for (String[] r : RENAMES) {
            s = s.replace(r[0], r[1]);
        }
        return s;
    }

    /** Rewrites the CONSTANT_Utf8 entries of a class file's constant pool. */
    static byte[] renameConstants(byte[] data) throws IOException {
        // Copies magic and both version numbers, then walks the constant pool. Only Utf8 entries
        // change, so every pool index stays the same and the rest of the file, which refers to the
        // pool by index, stays valid.
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream(data.length + 256);
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(in.readInt());
        out.writeShort(in.readUnsignedShort());
        out.writeShort(in.readUnsignedShort());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Entries are numbered 1 to count - 1, e.g. count 10 gives entries 1 to 9.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    // readUTF and writeUTF use the class file's layout for Utf8: a two-byte
                    // length, then modified UTF-8. The new length is written with the text.
                    out.writeUTF(renamed(in.readUTF()));
                    break;
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 5: case 6:
                    out.writeLong(in.readLong());
                    // Long and Double take two pool slots, so the next index is skipped.
                    i++;
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                default:
                    // An unknown tag would leave the reader out of step with the pool, so the
                    // build stops.
                    throw new IOException("constant tag " + tag);
            }
        }
        in.transferTo(out);
        return bytes.toByteArray();
    }

    static void runAapt(Path base, Path target, String frameworkRes, Map<String, Path> libRes)
            throws Exception {
        Path gen = target.resolve("generated-sources/r");
        Files.createDirectories(gen);
        // -m writes R sources into gen, -f overwrites resources.ap_, and --auto-add-overlay lets
        // the library -S dirs add resources the app does not define.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", frameworkRes, "-J", gen.toString(),
                "-F", target.resolve("resources.ap_").toString(),
                "-S", base.resolve("src/main/res").toString()));
        Path assets = base.resolve("src/main/assets");
        if (Files.isDirectory(assets)) {
            cmd.addAll(List.of("-A", assets.toString()));
        }
        // appcompat first, so that its values win over those of the libraries under it
        List<String> order = new ArrayList<>(libRes.keySet());
        // List.sort is stable, so the packages after appcompat keep their alphabetical order from
        // the TreeMap.
        order.sort(Comparator.comparing(p -> p.equals("android.support.v7.appcompat") ? 0 : 1));
        // aapt writes an R class for each listed package, e.g. a map holding only appcompat gives
        // "com.app.core:android.support.v7.appcompat".
        StringBuilder extra = new StringBuilder("com.app.core");
        for (String pkg : order) {
            if (libRes.get(pkg) != null) {
                cmd.addAll(List.of("-S", libRes.get(pkg).toString()));
            }
            extra.append(':').append(pkg);
        }
        cmd.addAll(List.of("--extra-packages", extra.toString()));
        // aapt's output goes to this process's console; a non-zero exit fails the build and
        // reports the full command.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed: " + String.join(" ", cmd));
        }
    }
}
