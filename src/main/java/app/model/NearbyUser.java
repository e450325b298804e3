/*
 * Holds another user's card: a decoded photo bitmap plus identity, city, age, both sex values and
 * the profile level fields. All fields are private, and each one has a setter. Every field except
 * sex also has a getter, so the value stored by setSex cannot be read back through this class.
 * Nothing is checked or converted, and unset fields stay null or 0.
 */
package app.model;

import android.graphics.Bitmap;

/**
 * Another user's card as DownloadRandom/DownloadNearest/DownloadSpecific give it. The level fields
 * (relation ... drink) are 0 when not given.
 */
public class NearbyUser {
    /**
     * Null until setPhoto is called, so anything reading it must allow for a card without a
     * bitmap.
     */
    private Bitmap photo;
    private String imei;
    private String username;
    private String city;
    /**
     * Stays 0 until setAge is called, as do the other int fields.
     */
    private int age;
    /**
     * Write-only here: setSex stores the value, but no getter returns it.
     */
    private int sex;
    private int desiredSex;
    /**
     * The level fields hold whatever int is passed to them; no range is enforced here.
     */
    private int relation;
    private int height;
    private int weight;
    private int instruction;
    private int income;
    private int child;
    private int smoke;
    private int drink;

    public Bitmap getPhoto() {
        return photo;
    }

    public void setPhoto(Bitmap photo) {
        this.photo = photo;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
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

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getDesiredSex() {
        return desiredSex;
    }

    public void setDesiredSex(int desiredSex) {
        this.desiredSex = desiredSex;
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
}
