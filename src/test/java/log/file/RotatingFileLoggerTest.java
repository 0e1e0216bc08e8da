package log.file;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class RotatingFileLoggerTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void recordsGoToTheFirstFileThenRotateToTheNext() throws Exception {
		RotatingFileLogger logger = new RotatingFileLogger(folder.getRoot().getPath(), "trace", ".trc", 2, 2096);

		logger.traceWith1("client", (short) 7, 1L, "connect");
		String first = new String(Files.readAllBytes(new File(folder.getRoot(), "trace0.trc").toPath()));
		assertTrue(first, first.contains(" -24002 ") && first.contains(" 7 1 client connect"));

		for (int i = 0; i < 60; i++) {
			logger.traceWith2("client", (short) 8, 1L, "publish", i);
		}
		String second = new String(Files.readAllBytes(new File(folder.getRoot(), "trace1.trc").toPath()));
		assertTrue(second, second.contains(" 8 1 client publish "));
		first = new String(Files.readAllBytes(new File(folder.getRoot(), "trace0.trc").toPath()));
		assertTrue(first, first.contains(" -24000"));
	}
}
