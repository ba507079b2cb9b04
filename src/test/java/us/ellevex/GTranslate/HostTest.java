package us.ellevex.GTranslate;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import com.sun.net.httpserver.HttpServer;

import host.ConsoleHost;
import host.TranslationStandIn;
import net.md_5.bungee.api.ChatColor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the plugin in the console host from stubs/, in a new server folder, with config.yml pointing
 * api-url at the translation stand-in.
 */
abstract class HostTest {
    @TempDir
    File serverFolder;
    ConsoleHost host;
    HttpServer translator;
    /**
     * Gets the message of every record on the GlobalTranslate logger, across all start() calls in
     * a test.
     */
    final List<String> logs = new ArrayList<>();
    // Held here, so that the handler stays on the logger the plugin gets
    private final Logger logger = Logger.getLogger("GlobalTranslate");
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private final Handler logHandler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            logs.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void startTranslator() throws IOException {
        // Each test gets its own translator on a free port. writeConfig reads that port, so the
        // translator must exist first.
        translator = TranslationStandIn.start(0);
        logger.addHandler(logHandler);
    }

    @AfterEach
    void stopAll() {
        if (host != null) {
            // Disables the plugin before JUnit removes the temporary folder.
            host.line("stop");
        }
        translator.stop(0);
        logger.removeHandler(logHandler);
    }

    // Writes the bundled config.yml with the line of each "key", "value" pair replaced; a nested key
    // is given with its indentation
    void writeConfig(String... keysAndValues) throws IOException {
        // api-url is always pointed at this test's translator, before the pairs are applied.
        String config = new String(getClass().getResourceAsStream("/config.yml").readAllBytes(), StandardCharsets.UTF_8)
                .replaceAll("(?m)^api-url:.*$", "api-url: http://localhost:" + translator.getAddress().getPort() + "/language/translate/v2");
        // Arguments come in key, value pairs. An odd count throws on the missing value.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            // The key is a regex anchored at line start. A "$" or "\" in the value is read as
            // replacement syntax.
            config = config.replaceAll("(?m)^" + keysAndValues[i] + ":.*$", keysAndValues[i] + ": " + keysAndValues[i + 1]);
        }
        File file = new File(serverFolder, "plugins/GlobalTranslate/config.yml");
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), config);
    }

    // Starts the host (stopping one that runs); a config.yml is written first if there is none
    void start(boolean placeholderApi) throws Exception {
        if (host != null) {
            host.line("stop");
        }
        // A config written before start is kept, and so is the one from an earlier start. Call
        // writeConfig() with no pairs to get the defaults back.
        if (!new File(serverFolder, "plugins/GlobalTranslate/config.yml").exists()) {
            writeConfig();
        }
        host = new ConsoleHost(serverFolder, placeholderApi, new PrintStream(out, true, StandardCharsets.UTF_8));
    }

    // Runs console lines; what they printed, without colour codes
    String run(String... lines) {
        return ChatColor.stripColor(runRaw(lines));
    }

    String runRaw(String... lines) {
        // Output is reset per call, so each result holds only what these lines printed.
        out.reset();
        for (String line : lines) {
            host.line(line);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    // What the next ticks printed, without colour codes
    String tick(int ticks) {
        out.reset();
        host.tick(ticks);
        return ChatColor.stripColor(out.toString(StandardCharsets.UTF_8));
    }
}
