package vast.parser;

import android.content.Context;

import java.io.InputStream;

/**
 * A parser reads one response stream and hands back what it built.
 */
public abstract class ParserBase {

    /** Reads the stream; true when it was read to the end without error. */
    public abstract boolean parse(Context context, InputStream is);

    /** What the last parse built. */
    public abstract Object getResult();
}
