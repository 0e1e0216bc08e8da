/*
 * Holds a friend's seq, points, rank, nickname, email, address, age, gender and phone. Only seq
 * and phone have getters; the rest are written through setters but not read back within this
 * class.
 */
package norraren.app.futurepia.messenger.model.friend;

public class FriendItem {
    private int seq;
    /**
     * points is boxed and accepts null; seq, rank, age and gender are primitive ints that default
     * to 0.
     */
    private Integer points;
    private int rank;
    private String nickname;
    private String email;
    private String address;
    private int age;
    private int gender;
    private String phone;

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setPoints(Integer points) {
        this.points = points;
    }

    public void setRank(int rank) {
        this.rank = rank;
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

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
