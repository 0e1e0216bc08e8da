/*
 * Writes trace records to a ring of files named directory, separator, prefix, zero-padded index
 * and extension. write checks whether the record plus a header-sized gap would pass maxSize; if so
 * it writes an end marker, advances the index (wrapping to 0 after fileCount) and opens the next
 * file, deleting any file with that name and writing a fresh file header. With one file maxSize is
 * -1 and nothing rotates. fileOut is opened only by openNextFile, which must run before write.
 */
package log.file;

import org.valradex.client.TraceSink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

public class RotatingFileLogger extends TraceBase implements TraceSink {

	File currentFile;

	/**
	 * -1 means no size limit.
	 */
	private long maxSize = -1; // in bytes
	private int fileCount = 1;
	private String extension = ".trc";
	private String prefix = "mqe";
	private String directory = ".";

	private int index = 0;
	private long bytesWritten = 0;

	private FileOutputStream fileOut;
	/**
	 * Built once as a type -24001 record; write uses only its length to reserve room for the end
	 * marker.
	 */
	private byte[] header;

	public RotatingFileLogger() {
		this(".", "mqe", ".trc", 1, -1);
	}

	public RotatingFileLogger(String directory, String prefix, String extension, int fileCount,
			long fileSize) {

		super();

		this.directory = (directory != null) ? directory : ".";
		this.prefix = (prefix != null) ? prefix : "mqe";
		this.extension = (extension != null) ? extension : ".trc";
		if (fileCount < 1) {
			fileCount = 1;
		}
		this.fileCount = fileCount;
		// One file disables the limit; otherwise the size is raised to at least 2096 bytes, so
		// fileCount 3 with size 1000 becomes 2096.
		if (this.fileCount == 1) {
			fileSize = -1;
		} else if (fileSize < 2096L) {
			fileSize = 2096L;
		}
		this.maxSize = fileSize;
		this.index = 0;

		// create header
		header = buildRecord( (short) -24001);
	}

	@Override
	String stackTraceToString(Throwable aException) {
		String result = "";
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		aException.printStackTrace(pw);
		result = sw.toString();
		return result;
	}

	@Override
	boolean write(byte[] record) {
		boolean result = true;
		// Example: maxSize 2096, 2000 bytes written, a 50-byte record and a 60-byte header total
		// 2110, so the file rotates first.
		if (maxSize != -1 && (bytesWritten + record.length + header.length) > maxSize) {
			// end of file marker
			result = writeTypedHeader( (short) -24000);
			if (result) {
				advanceIndex();
				result = openNextFile();
			}
		}
		if (result) {
			try {
				fileOut.write(record);
				bytesWritten += record.length;
				fileOut.flush();
			} catch (IOException ex) {
				result = false;
			}
		}
		return result;
	}

	void advanceIndex() {
		if (++index >= fileCount) {
			index = 0;
		}
	}

	/**
	 * Pads index to the digit count of fileCount: fileCount 10 and index 3 give "03", fileCount 9
	 * gives "3".
	 */
	String formatIndex() {

		int numberLength = Integer.toString(fileCount).length();
		String indexString = Integer.toString(index);
		int indexLength = indexString.length();
		String prefixDigits = "";
		for (int i = indexLength; i < numberLength; i++) {
			prefixDigits += "0";
		}
		prefixDigits += indexString;

		return prefixDigits;
	}

	boolean openNextFile() {
		boolean result = true;
		String fileName = directory + System.getProperty("file.separator") + prefix + formatIndex()
				+ extension;
		currentFile = new File(fileName);

		if (currentFile.exists()) {
			currentFile.delete();
		}

		if (fileOut != null) {
			try {
				fileOut.close();
			} catch (IOException ex) {
				// the next file is opened regardless
			}
		}

		try {
			// Reset before the file header is written so the header counts toward the new file's
			// size.
			bytesWritten = 0;
			fileOut = new FileOutputStream(currentFile);
			writeFileHeader();
		} catch (IOException ex) {
			result = false;
		}
		return result;

	}

	boolean writeTypedHeader(short type) {
		boolean result = true;
		try {
			fileOut.write(buildRecord(type));
			fileOut.flush();
		} catch (IOException ex) {
			result = false;
		}
		return result;
	}

	boolean writeFileHeader() {
		byte[] h = buildFileHeader();
		boolean result = true;
		try {
			fileOut.write(h);
			fileOut.flush();
			bytesWritten += h.length;
		} catch (IOException ex) {
			result = false;
		}
		return result;
	}
}
