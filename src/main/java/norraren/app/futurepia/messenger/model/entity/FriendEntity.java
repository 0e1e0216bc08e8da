/*
 * Holds a friend's points, seq, nickname, email, address, age, gender, phone and rank, each with a
 * setter; every field except points also has a getter. Values are stored exactly as given, with no
 * range or format checks on age, gender, rank or phone.
 */
package norraren.app.futurepia.messenger.model.entity;

public class FriendEntity {
    /**
     * points is the only boxed field, so it can hold null, and with no getter it cannot be read
     * back through this class.
     */
    private Integer points;
    private int seq;
    private String nickname;
    private String email;
    private String address;
    private int age;
    private int gender;
    private String phone;
    private int rank;

    public void setPoints(Integer points) {
        this.points = points;
    }

    public int getSeq() {
        return seq;
    }

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getGender() {
        return gender;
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

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
