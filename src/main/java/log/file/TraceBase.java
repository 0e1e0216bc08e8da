package log.file;

import org.valradex.client.TraceSink;

/**
 * Base of the trace writers: turns each trace call into a text record (time, id, trace type,
 * source and data, one line) and hands it to write().
 */
public abstract class TraceBase implements TraceSink {

	abstract String stackTraceToString(Throwable aException);

	abstract boolean write(byte[] record);

	abstract boolean openNextFile();

	private boolean opened = false;

	/**
	 * The first record opens the first file; a record goes to write() only once a file is open,
	 * and is dropped while none could be.
	 */
	boolean record(byte[] record) {
		if (!opened) {
			opened = openNextFile();
		}
		return opened && write(record);
	}

	byte[] buildRecord(short id, Object... data) {
		StringBuilder sb = new StringBuilder();
		sb.append(System.currentTimeMillis()).append(' ').append(id);
		for (Object item : data) {
			sb.append(' ').append(item instanceof Throwable ? stackTraceToString((Throwable) item) : String.valueOf(item));
		}
		sb.append('\n');
		return sb.toString().getBytes();
	}

	byte[] buildFileHeader() {
		return buildRecord((short) -24002, System.getProperty("java.version"), System.getProperty("os.name"));
	}

	@Override
	public void traceAt(Object source, short id, long traceType) {
		record(buildRecord(id, Long.toHexString(traceType), source));
	}

	@Override
	public void traceWith1(Object source, short id, long traceType, Object data1) {
		record(buildRecord(id, Long.toHexString(traceType), source, data1));
	}

	@Override
	public void traceWith2(Object source, short id, long traceType, Object data1, Object data2) {
		record(buildRecord(id, Long.toHexString(traceType), source, data1, data2));
	}

	@Override
	public void traceWith3(Object source, short id, long traceType, Object data1, Object data2, Object data3) {
		record(buildRecord(id, Long.toHexString(traceType), source, data1, data2, data3));
	}

	@Override
	public void traceWith4(Object source, short id, long traceType, Object data1, Object data2, Object data3,
			Object data4) {
		record(buildRecord(id, Long.toHexString(traceType), source, data1, data2, data3, data4));
	}
}
