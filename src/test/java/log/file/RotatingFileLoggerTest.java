/*
 * Checks a rotating file logger that writes trace records into numbered files under a temporary
 * folder and moves on to the next file when writing continues. It also checks that a client
 * connect traces into whatever logger TraceLogger holds. When that logger's folder does not exist,
 * the folder is not created.
 */
package log.file;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.valradex.client.Comms;
import org.valradex.client.TraceLogger;
import org.valradex.client.ClientFactory;

public class RotatingFileLoggerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void recordsGoToTheFirstFileThenRotateToTheNext() throws Exception {
		// The files are read back as prefix, index and suffix, so trace0.trc is the first file and
		// trace1.trc the second.
		RotatingFileLogger logger = new RotatingFileLogger(folder.getRoot().getPath(), "trace", ".trc", 2, 2096);

		logger.traceWith1("client", (short) 7, 1L, "connect");
		String first = new String(Files.readAllBytes(new File(folder.getRoot(), "trace0.trc").toPath()));
		assertTrue(first, first.contains(" -24002 ") && first.contains(" 7 1 client connect"));

		// Sixty more records push writing into trace1.trc, which the next assertion reads. The
		// first file is read again after the loop, because the test expects a further record
		// there.
		for (int i = 0; i < 60; i++) {
			logger.traceWith2("client", (short) 8, 1L, "publish", i);
		}
		String second = new String(Files.readAllBytes(new File(folder.getRoot(), "trace1.trc").toPath()));
		assertTrue(second, second.contains(" 8 1 client publish "));
		first = new String(Files.readAllBytes(new File(folder.getRoot(), "trace0.trc").toPath()));
		assertTrue(first, first.contains(" -24000"));
	}

	/** Connects through the broker that .ci/run starts, as ClientConnectionTest does. */
	@Test
	public void theChatClientTracesIntoTheInstalledLoggerAndAMissingFolderDropsThem() throws Exception {
		File missing = new File(folder.getRoot(), "missing");
		// The same connect runs twice: first with the logger in the real folder, whose chat0.trc
		// must hold the connect trace, then in a folder that must still not exist afterwards.
		for (File directory : new File[] {folder.getRoot(), missing}) {
			TraceLogger.setLogger(new RotatingFileLogger(directory.getPath(), "chat", ".trc", 1, -1));
			Comms client = ClientFactory.createClient("tcp://mqtt.chat.example@4008", null);
			try {
				client.connect("rotating-file-logger-test", true, (short) 60);
			} finally {
				// The logger is cleared before close and shutdown, so their records do not reach
				// the file.
				TraceLogger.setLogger(null);
				client.close();
				client.shutdown();
			}
		}
		String trace = new String(Files.readAllBytes(new File(folder.getRoot(), "chat0.trc").toPath()));
		assertTrue(trace, trace.contains(" -30001 200000 ") && trace.contains(" tcp://mqtt.chat.example@4008"));
		assertFalse(missing.exists());
	}
}
