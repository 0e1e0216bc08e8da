/*
 * Holds a friend's age, seq, points, nickname, email, address, gender, phone and rank. Only seq
 * and nickname can be read back; the other fields have setters alone.
 */
package norraren.app.futurepia.messenger.model.room;

public class FriendInfo {
    /**
     * age, seq and points are boxed Integer here, so each may be null, while gender and rank are
     * primitive ints that default to 0.
     */
    private Integer age;
    private Integer seq;
    private Integer points;
    private String nickname;
    private String email;
    private String address;
    private int gender;
    private String phone;
    private int rank;

    public void setAge(Integer age) {
        this.age = age;
    }

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
