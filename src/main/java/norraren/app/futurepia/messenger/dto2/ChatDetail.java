/*
 * Holds a contact-style profile for a chat: name, contact and address data, job details, personal
 * data, avatar and signature, plus counters and status fields. The full constructor fills the
 * profile and resets the counters and status. The no-argument constructor leaves every field at
 * its Java default, except readStatus, for the setters to fill. The full constructor never sets
 * title, thumbnail or roomId, and thumbnail and roomId have getters only.
 */
package norraren.app.futurepia.messenger.dto2;

public class ChatDetail {
    private String title;
    private int chatId;
    private String name;
    private String phone;
    private String email;
    private String address;
    private String zipCode;
    private String company;
    private String department;
    private String job;
    private String website;
    private int age;
    private int gender;
    private String memo;
    private String nickname;
    private String birthday;
    private String avatarUrl;
    private String signature;
    private int favoriteCount;
    private int blockCount;
    private String pendingTag;
    private String lastSeen;
    /**
     * The initializer gives 0 even on the no-argument path, and the full constructor assigns 0
     * again.
     */
    private int readStatus = 0;

    public ChatDetail(){}

    /**
     * Takes seventeen positional arguments, many of them Strings, so two swapped arguments still
     * compile. After chatId and name the order is phone, email, address, zipCode, company,
     * department, job, website, then age, gender, memo, nickname, birthday, avatarUrl, signature.
     */
    public ChatDetail(int chatId, String name, String phone, String email, String address, String zipCode, String company, String department, String job, String website, int age, int gender, String memo, String nickname, String birthday, String avatarUrl, String signature) {
        // The value -1 is skipped and leaves chatId at its default, so new ChatDetail(-1, ...)
        // gives getChatId() == 0. Any other value, including 0 or -2, is stored as given.
        if(chatId != -1) this.chatId = chatId;
        this.name = name;
        this.phone = phone;
        this.email = email;
        this.address = address;
        this.zipCode = zipCode;
        this.company = company;
        this.department = department;
        this.job = job;
        this.website = website;
        this.age = age;
        this.gender = gender;
        this.memo = memo;
        this.nickname = nickname;
        this.birthday = birthday;
        this.avatarUrl = avatarUrl;
        this.signature = signature;
        // The counters and read status start at 0 whatever the arguments are.
        this.favoriteCount = 0;
        this.blockCount = 0;
        this.readStatus = 0;
        // These two become empty strings here but stay null after the no-argument constructor, so
        // callers that read them must handle both cases.
        this.pendingTag = "";
        this.lastSeen="";
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPendingTag(String pendingTag) {
        this.pendingTag = pendingTag;
    }

    public void setLastSeen(String lastSeen) {
        this.lastSeen = lastSeen;
    }

    public void setBlockCount(int blockCount) {
        this.blockCount = blockCount;
    }

    public void setFavoriteCount(int favoriteCount) {
        this.favoriteCount = favoriteCount;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    /**
     * Unlike the constructor, this stores -1 as given.
     */
    public void setChatId(int chatId) {
        this.chatId = chatId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReadStatus(int readStatus) {
        this.readStatus = readStatus;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getJob() {
        return job;
    }

    public int getGender() {
        return gender;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getPendingTag() {
        return pendingTag;
    }

    public String getLastSeen() {
        return lastSeen;
    }

    public int getBlockCount() {
        return blockCount;
    }

    public int getFavoriteCount() {
        return favoriteCount;
    }

    public String getZipCode() {
        return zipCode;
    }

    public int getChatId() {
        return chatId;
    }

    public String getAddress() {
        return address;
    }

    public String getWebsite() {
        return website;
    }

    public String getCompany() {
        return company;
    }

    public String getDepartment() {
        return department;
    }

    public int getAge() {
        return age;
    }

    public String getMemo() {
        return memo;
    }

    public String getSignature() {
        return signature;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getName() {
        return name;
    }

    public int getReadStatus() {
        return readStatus;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTitle() {
        return title;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Neither the constructors nor any setter assign these two, so they stay null and 0 on
     * instances built by the constructors shown.
     */
    private String thumbnail;
    private int roomId;

    public String getThumbnail() {
        return thumbnail;
    }

    public int getRoomId() {
        return roomId;
    }
}
