/*
 * Checks that the committed OrmLite table config still matches what DatabaseConfigUtil writes from
 * the current model classes. The test builds a temporary working folder with an empty res/raw and
 * a copy of the model sources. It runs DatabaseConfigUtil in a child JVM on the test's own class
 * path, with that folder as its working directory. It then compares the table sections of the two
 * config files as sets.
 */
package com.ixdarix.binscanner;

import com.ixdarix.binscanner.database.DatabaseConfigUtil;

import org.junit.Test;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;

public class OrmLiteConfigTest {

    /**
     * Runs the program as the README does, from a folder holding res/raw and the model sources,
     * and compares its tables with the committed file.
     */
    @Test
    public void theCommittedConfigIsWhatDatabaseConfigUtilWrites() throws Exception {
        // The child finds res/raw and the model sources relative to its working directory, so both
        // are laid out here before it starts.
        Path dir = Files.createTempDirectory("ormlite");
        Files.createDirectories(dir.resolve("res/raw"));
        Path models = Files.createDirectories(dir.resolve("java/com/ixdarix/binscanner/models"));
        for (File model : new File("src/main/java/com/ixdarix/binscanner/models").listFiles()) {
            Files.copy(model.toPath(), models.resolve(model.getName()));
        }
        // The child's output and errors go to dir/log, not the console, so the test sees only the
        // exit code.
        Process program = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), DatabaseConfigUtil.class.getName())
                .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("log").toFile()).start();
        assertEquals(0, program.waitFor());
        assertEquals(tables(Paths.get("src/main/res/raw/ormlite_config.txt")), tables(dir.resolve("res/raw/ormlite_config.txt")));
    }

    private static Set<String> tables(Path config) throws Exception {
        String text = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
        // Text before the first table-start marker is skipped, and the rest is split on the
        // separator line into a set, so table order does not matter; a file without the marker
        // makes substring throw.
        return new HashSet<>(Arrays.asList(text.substring(text.indexOf("# --table-start--")).split("#################################")));
    }
}
