/*
 * Writes a launch file and a variables file into a temporary folder and runs JavaLauncher.main
 * with "linux" as the OS. It checks that placeholders are replaced in system properties and
 * arguments, and that only arguments with no os or with os "linux" reach the main class.
 */
package com.me.opstor.utils;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class JavaLauncherTest {

    /**
     * Static so the launched main can hand its arguments back to the test; it stays null until
     * Target.main runs.
     */
    static String[] launchedArgs = null;

    /**
     * A public static nested class with a public main, so the launcher can start it by its binary
     * name.
     */
    public static class Target {
        public static void main(String[] args) {
            launchedArgs = args;
        }
    }

    @Test
    public void launchesMainWithPropertiesAndArgsForThisOs(@TempDir Path dir) throws Exception {
        Path launch = dir.resolve("launch.xml");
        // ${home} appears in a system property and in an argument; "-win" is limited to windows.
        Files.writeString(launch, "<launch mainclass=\"" + Target.class.getName() + "\">"
                + "<system_properties><property name=\"launcher.home\" value=\"${home}\"/></system_properties>"
                + "<arguments><arg value=\"-all\"/><arg value=\"${home}\" os=\"linux\"/><arg value=\"-win\" os=\"windows\"/></arguments>"
                + "</launch>");
        Path variables = dir.resolve("variables.xml");
        Files.writeString(variables, "<variables><property name=\"home\" value=\"/opt/opstor\"/></variables>");

        // The arguments are the launch file, the variables file and the OS name.
        JavaLauncher.main(new String[] {launch.toString(), variables.toString(), "linux"});

        assertEquals("/opt/opstor", System.getProperty("launcher.home"));
        // "-win" is dropped and ${home} is replaced by its value.
        assertArrayEquals(new String[] {"-all", "/opt/opstor"}, launchedArgs);
    }
}
