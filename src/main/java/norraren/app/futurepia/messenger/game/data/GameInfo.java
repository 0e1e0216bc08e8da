/*
 * Plain mutable holder for one game's delete flag, code, sequence, play count, main value and
 * title, with one getter and one setter per field and no checks; an unset field keeps the Java
 * default of false, null or zero.
 */
package norraren.app.futurepia.messenger.game.data;

public class GameInfo {
    private boolean delFlag;

    private String code;

    private int seq;

    private int playCount;

    private int main;

    private String title;

    /**
     * Named isDelFlag rather than getDelFlag, following the bean convention for boolean
     * properties.
     */
    public boolean isDelFlag() {
        return delFlag;
    }

    public String getCode() {
        return code;
    }

    public int getSeq() {
        return seq;
    }

    public int getPlayCount() {
        return playCount;
    }

    public int getMain() {
        return main;
    }

    public String getTitle() {
        return title;
    }

    public void setDelFlag(boolean delFlag) {
        this.delFlag = delFlag;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

    public void setMain(int main) {
        this.main = main;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
