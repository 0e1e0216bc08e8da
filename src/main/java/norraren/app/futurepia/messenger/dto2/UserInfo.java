/*
 * Plain holder for a user's nickname, contact data, gender and age, plus three integer values
 * (rank, points, seq), filled only through setters.
 */
package norraren.app.futurepia.messenger.dto2;

public class UserInfo {

    /**
     * No constructor is declared, so a new instance has null strings and zero ints until the
     * setters run.
     */
    private String nickname;
    private String email;
    private int gender;
    private int age;
    private String phone;
    private String address;
    private int rank;
    private int points;
    private int seq;

    /**
     * The getters return the stored values unchanged; nothing is derived or checked.
     */
    public int getPoints() {return points;}

    public int getSeq() {
        return seq;
    }

    public String getAddress() {
        return address;
    }

    public int getAge() {
        return age;
    }

    public int getRank() {
        return rank;
    }

    public String getPhone() {
        return phone;
    }

    public int getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }

    public String getNickname() {
        return nickname;
    }

    public void setPoints(int points) {this.points = points;}

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
