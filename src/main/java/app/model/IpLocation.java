/*
 * Bundles one user's data for three uses: a profile read from GetSex, the fields sent by
 * SetNewUser, and a position. Nearly every field is a private value whose getter and setter store
 * and return it unchanged, so nothing is checked or converted here. Unset strings stay null, ints
 * stay 0 and booleans stay false, and a reader cannot tell these defaults apart from real zeros or
 * false values.
 */
package app.model;

/**
 * A user's profile as GetSex gives it (desiredSex -2 marks a failed request, -1 an unknown user), the
 * fields SetNewUser sends (imei ... foto, foto as Base64), and a position (latitude, longitude, city).
 */
public class IpLocation {
    private String imei;
    private String name;
    private String lang;
    private String email;
    /**
     * Held exactly as the String passed to setPassword; nothing in this class changes it.
     */
    private String password;
    private String foto;
    private int desiredSex;
    private int mySex;
    /**
     * A count held as given; setPhotos does not check it against any limit.
     */
    private int photos;
    private String username;
    private String city;
    /**
     * Stays 0 until setAge is called, so 0 is not told apart from an unknown age.
     */
    private int age;
    /**
     * validate, banned and vip all start false until their setters run.
     */
    private boolean validate;
    private boolean banned;
    private boolean vip;
    /**
     * relation through drink are plain ints with no range check, so any value passed to their
     * setters is kept.
     */
    private int relation;
    private int height;
    private int weight;
    private int instruction;
    private int income;
    private int child;
    private int smoke;
    private int drink;
    /**
     * Only a getter exists for status, so getStatus returns 0 for every instance filled through
     * this class's methods.
     */
    private int status;
    /**
     * Coordinates are kept as text and never parsed into numbers here, so a malformed value is
     * stored without error.
     */
    private String latitude;
    private String longitude;

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getFoto() {
        return foto;
    }

    public void setFoto(String foto) {
        this.foto = foto;
    }

    public int getDesiredSex() {
        return desiredSex;
    }

    public void setDesiredSex(int desiredSex) {
        this.desiredSex = desiredSex;
    }

    public int getMySex() {
        return mySex;
    }

    public void setMySex(int mySex) {
        this.mySex = mySex;
    }

    public int getPhotos() {
        return photos;
    }

    public void setPhotos(int photos) {
        this.photos = photos;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public boolean isValidate() {
        return validate;
    }

    public void setValidate(boolean validate) {
        this.validate = validate;
    }

    public boolean isBanned() {
        return banned;
    }

    public void setBanned(boolean banned) {
        this.banned = banned;
    }

    public boolean isVip() {
        return vip;
    }

    public void setVip(boolean vip) {
        this.vip = vip;
    }

    public int getRelation() {
        return relation;
    }

    public void setRelation(int relation) {
        this.relation = relation;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getWeight() {
        return weight;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public int getInstruction() {
        return instruction;
    }

    public void setInstruction(int instruction) {
        this.instruction = instruction;
    }

    public int getIncome() {
        return income;
    }

    public void setIncome(int income) {
        this.income = income;
    }

    public int getChild() {
        return child;
    }

    public void setChild(int child) {
        this.child = child;
    }

    public int getSmoke() {
        return smoke;
    }

    public void setSmoke(int smoke) {
        this.smoke = smoke;
    }

    public int getDrink() {
        return drink;
    }

    public void setDrink(int drink) {
        this.drink = drink;
    }

    public int getStatus() {
        return status;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
}
