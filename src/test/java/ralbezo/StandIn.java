/*
 * Runs stubs/TextoraStandIn.java as a child Java process and keeps one instance for the whole test
 * JVM, replacing it only when a test asks for other data or socket options. A daemon thread copies
 * every output line into a shared log. The constructor watches that log for the ready line, and
 * captchaCode searches it. The outbox field names the file the process appends deliveries to.
 */
package ralbezo;

import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Runs stubs/TextoraStandIn.java in its own process for the tests and reads its log. */
public final class StandIn {

    /**
     * The one shared instance, read and replaced only inside the synchronized start.
     */
    private static StandIn running;

    private final Process process;
    /**
     * The data folder and socket flag joined as text, for example "stubstrue", which start
     * compares to decide whether to reuse this process.
     */
    private final String options;
    public final Path outbox;
    private final List<String> log = new ArrayList<>();

    /**
     * A socket value of true asks the process for port 30000 and false asks for 0, which turns its
     * socket side off. Standard error is merged into standard output so startup failures end up in
     * the log.
     */
    private StandIn(String data, boolean socket) throws Exception {
        options = data + socket;
        outbox = Files.createTempFile("outbox", ".txt");
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/TextoraStandIn.java",
                "--data", data, "--socket", socket ? "30000" : "0", "--outbox", outbox.toString())
                .redirectErrorStream(true).start();
        // The latch opens on the ready line. The loop below waits up to 600 times 100 ms, about a
        // minute, and stops early if the process dies; the test then fails with the collected log.
        CountDownLatch ready = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = in.readLine()) != null) {
                    // Guards the list against captchaCode reading it while this thread appends.
                    synchronized (log) {
                        log.add(line);
                    }
                    if (line.startsWith("Textora stand-in ready")) ready.countDown();
                }
            } catch (IOException e) {
                // process ended
            }
        });
        reader.setDaemon(true);
        reader.start();
        for (int i = 0; i < 600 && !ready.await(100, TimeUnit.MILLISECONDS); i++) {
            if (!process.isAlive()) break;
        }
        if (ready.getCount() > 0) fail("stand-in not started: " + log);
    }

    /** The stand-in with the stubs/ data and both ways open. */
    public static StandIn start() throws Exception {
        return start("stubs", true);
    }

    /** Starts the stand-in with this data folder, unless one with the same options runs. */
    public static synchronized StandIn start(String data, boolean socket) throws Exception {
        if (running != null && running.options.equals(data + socket)) return running;
        if (running != null) {
            // The old process is destroyed and awaited before the new one starts, so the ports it
            // held are released first.
            running.process.destroy();
            running.process.waitFor();
        } else {
            // The hook is added only on the first start. It destroys whichever process the field
            // holds at exit.
            Runtime.getRuntime().addShutdownHook(new Thread(() -> running.process.destroy()));
        }
        running = new StandIn(data, socket);
        return running;
    }

    /** The code of the newest captcha the stand-in drew, from its log. */
    public String captchaCode() {
        synchronized (log) {
            // Walks from the newest line back and returns the text after the last space; in a
            // captcha line, that text is the code.
            for (int i = log.size() - 1; i >= 0; i--) {
                if (log.get(i).startsWith("captcha ")) return log.get(i).substring(log.get(i).lastIndexOf(' ') + 1);
            }
        }
        fail("no captcha in the log");
        return null;
    }

    public String outbox() throws IOException {
        return Files.readString(outbox);
    }

    /** A data folder with the stub's users and this catalogue. */
    public static String data(String... services) throws IOException {
        // Copies stubs/users.txt so logins still work, and writes each argument as one line of
        // services.txt.
        File dir = Files.createTempDirectory("standin").toFile();
        Files.copy(Path.of("stubs/users.txt"), dir.toPath().resolve("users.txt"));
        Files.write(dir.toPath().resolve("services.txt"), List.of(services));
        return dir.getPath();
    }
}
