/*
 * Runs the plug-in end to end on the stub server. A test may write files into a temporary folder
 * first. It then starts a server with scripted console lines and the names of plug-ins to report
 * as enabled, and checks substrings of everything printed. Runs within one test share the folder,
 * so a config saved by one run is found by the next.
 */
package bg.me.mrivanplays;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bukkit.Server;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UltraChatFormatTest {

    private static final String CONFIG = "plugins/UltraChatFormat/config.yml";

    @TempDir
    Path dir;

    private String start(String lines, String... plugins) throws Exception {
        return start(new BufferedReader(new StringReader(lines)), plugins);
    }

    private String start(BufferedReader in, String... plugins) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream console = System.out;
        // Captures logger lines and player messages too, since the stubs print them all to
        // System.out.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        new Server(dir.toFile(), plugins).run(in);
        System.setOut(console);
        return out.toString("UTF-8");
    }

    private void write(String file, String text) throws IOException {
        Files.createDirectories(dir.resolve(file).getParent());
        Files.write(dir.resolve(file), text.getBytes("UTF-8"));
    }

    @Test
    void enables() throws Exception {
        String out = start("chat Bob hi\n", "Vault", "PlaceholderAPI");
        assertTrue(out.contains("Bob§7: §fhi") && out.contains("Vault found!") && out.contains("Hooked into PlaceholderAPI") && out.contains("Creating default configuration") && out.contains("Plugin enabled! v1.0"));
        out = start("chat Bob /ucf reload\n");
        // This second run uses the same folder, so it finds the saved config. No plug-ins are
        // listed, and Bob, never made op, lacks the permission.
        assertTrue(out.contains("Vault not found!") && out.contains("Cant hook into PlaceholderAPI") && out.contains("Configuration found, loading it") && out.contains("[Bob] §cNo permission!\n"));
    }

    @Test
    void checksForUpdatesAtStart() throws Exception {
        // With no resources.properties, the stub's update lookup cannot open the file.
        assertTrue(start("").contains("[WARNING] §eUltraChatFormat §7>> §cCould not proceed update-checking"));
        write("resources.properties", "57929=2.0");
        assertTrue(start("").contains("here: https://spigotmc.org/resources/57929"));
        write("resources.properties", "57929=1.0");
        assertTrue(start("").contains("No updates available! v1.0"));
        write(CONFIG, "update-check: false");
        assertTrue(!start("").contains("Checking for updates"));
    }

    @Test
    void checksForUpdatesOnceAtOpJoin() throws Exception {
        write("resources.properties", "57929=2.0");
        String out = start("op Ann\njoin Ann\njoin Bob\n");
        // Exactly one notice goes to Ann, who was made op before joining; Bob is not op and gets
        // no message.
        assertTrue(out.split("\\[Ann\\] §eA new version").length == 2 && !out.contains("[Bob]"));
    }

    @Test
    void formatsChatWithoutVaultOrPlaceholderApi() throws Exception {
        write(CONFIG, "default-format: '%player% %displayname% %world%: &a%message%'");
        // Without PlaceholderAPI the placeholder stays literal, and the 100% sign must survive the
        // stub's String.format of the chat format.
        assertTrue(start("chat Bob &lHi 100% %UltraChatFormat PlaceholderHook_x%\n").contains("\nBob Bob world: §a§lHi 100% %UltraChatFormat PlaceholderHook_x%\n"));
    }

    @Test
    void formatsChatByVaultGroupAndPrefix() throws Exception {
        // join NAME GROUP PREFIX sets the Vault group and prefix: Ann is admin with &4[A], and Bob
        // is mod with none.
        assertTrue(start("join Ann admin &4[A]\nchat Ann hi\njoin Bob mod\nchat Bob hi\n", "Vault", "Permissions").contains("\n§c[Admin] §4[A]Ann §8(Ann)§7: §fhi\n§7[world] Bob§7: §fhi\n"));
    }

    @Test
    void fillsPlaceholdersWithPlaceholderApi() throws Exception {
        write(CONFIG, "default-format: '%UltraChatFormat PlaceholderHook_x% %message%'");
        assertTrue(start("chat Bob hi\n", "PlaceholderAPI").contains("\nx hi\n"));
    }

    @Test
    void reloadsConfigFromDisk() throws Exception {
        // Rewrites the config before every read, which is after enabling, so only the console ucf
        // reload applies it. ucf foo must not reload, and Bob's refused /ucf reload shows the new
        // message.
        String out = start(new BufferedReader(new StringReader("ucf foo\nucf reload\nchat Bob hi\nchat Bob /ucf reload\n")) {
            @Override
            public String readLine() throws IOException {
                write(CONFIG, "noperm-message: No!\ndefault-format: '%player% said %message%'");
                return super.readLine();
            }
        });
        assertTrue(out.split("Plugin reloaded successfully!").length == 2 && out.contains("\nBob said hi\n") && out.contains("[Bob] No!\n"));
    }

    @Test
    void disablesOnStop() throws Exception {
        // stop ends the loop before the chat line, leaving the disable message last.
        assertTrue(start("stop\nchat Bob hi\n").endsWith("Plugin disabled!\n"));
    }
}
