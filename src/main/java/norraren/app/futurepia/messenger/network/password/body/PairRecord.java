package norraren.app.futurepia.messenger.network.password.body;

/**
 * Holds two separate strings, left and right, each null until its setter runs.
 */
public class PairRecord {
    private String left, right;

    public String getRight() { return right; }
    public String getLeft() { return left; }

    public void setRight(String v) { right = v; }
    public void setLeft(String v) { left = v; }
}
