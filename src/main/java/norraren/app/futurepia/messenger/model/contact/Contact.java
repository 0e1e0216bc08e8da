/*
 * Holds a contact's seq, points, nickname, email, address, age, gender, name and rank. Only seq
 * and name can be read back; every other field has a setter but no getter in this class.
 */
package norraren.app.futurepia.messenger.model.contact;

public class Contact {
    /**
     * seq and points are boxed Integer, so they may be null, while age, gender and rank are
     * primitives that default to 0.
     */
    private Integer seq;
    private Integer points;
    private String nickname;
    private String email;
    private String address;
    private int age;
    private int gender;
    private String name;
    private int rank;

    public Integer getSeq() {
        return seq;
    }

    public void setSeq(Integer seq) {
        this.seq = seq;
    }

    public void setPoints(Integer points) {
        this.points = points;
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }
}
