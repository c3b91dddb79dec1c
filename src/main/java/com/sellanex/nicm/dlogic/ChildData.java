/*
 * Holds one child's record as twenty string fields, each with a getter and a setter, with no
 * checks or conversions. DbHandler saves it to and rebuilds it from the children table field for
 * field, following its CHILD_COLUMNS order. A field left unset stays null and is stored as a null
 * column.
 */
package com.sellanex.nicm.dlogic;

/**
 * No constructor is declared, so DbHandler.getMyChildrens uses the implicit no-argument one and
 * then fills every field through the setters.
 */
public class ChildData {
    private String std_div_roll_id;
    private String std_div_id;
    private String std_id;
    private String std_div_name;
    private String roll_no;
    private String student_name;
    private String profile_pic_path;
    /**
     * profile_pic is the only field DbHandler.updateProfilePic changes in place, matching rows on
     * student_id. The other fields change only when the children are cleared and added again.
     */
    private String profile_pic;
    private String student_id;
    private String father_name;
    private String mother_name;
    private String gender;
    /**
     * dob is kept as whatever string was set; nothing here or in DbHandler parses it as a date.
     */
    private String dob;
    /**
     * mobile_no is a string, so leading zeros or a plus sign survive storage unchanged.
     */
    private String mobile_no;
    private String blood_group;
    private String residential_address;
    private String city_name;
    private String state_name;
    private String country_name;
    private String nationality;

    public String getStd_div_roll_id() {
        return std_div_roll_id;
    }

    public void setStd_div_roll_id(String std_div_roll_id) {
        this.std_div_roll_id = std_div_roll_id;
    }

    public String getStd_div_id() {
        return std_div_id;
    }

    public void setStd_div_id(String std_div_id) {
        this.std_div_id = std_div_id;
    }

    public String getStd_id() {
        return std_id;
    }

    public void setStd_id(String std_id) {
        this.std_id = std_id;
    }

    public String getStd_div_name() {
        return std_div_name;
    }

    public void setStd_div_name(String std_div_name) {
        this.std_div_name = std_div_name;
    }

    public String getRoll_no() {
        return roll_no;
    }

    public void setRoll_no(String roll_no) {
        this.roll_no = roll_no;
    }

    public String getStudent_name() {
        return student_name;
    }

    public void setStudent_name(String student_name) {
        this.student_name = student_name;
    }

    public String getProfile_pic_path() {
        return profile_pic_path;
    }

    public void setProfile_pic_path(String profile_pic_path) {
        this.profile_pic_path = profile_pic_path;
    }

    public String getProfile_pic() {
        return profile_pic;
    }

    public void setProfile_pic(String profile_pic) {
        this.profile_pic = profile_pic;
    }

    public String getStudent_id() {
        return student_id;
    }

    public void setStudent_id(String student_id) {
        this.student_id = student_id;
    }

    public String getFather_name() {
        return father_name;
    }

    public void setFather_name(String father_name) {
        this.father_name = father_name;
    }

    public String getMother_name() {
        return mother_name;
    }

    public void setMother_name(String mother_name) {
        this.mother_name = mother_name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDob() {
        return dob;
    }

    public void setDob(String dob) {
        this.dob = dob;
    }

    public String getMobile_no() {
        return mobile_no;
    }

    public void setMobile_no(String mobile_no) {
        this.mobile_no = mobile_no;
    }

    public String getBlood_group() {
        return blood_group;
    }

    public void setBlood_group(String blood_group) {
        this.blood_group = blood_group;
    }

    public String getResidential_address() {
        return residential_address;
    }

    public void setResidential_address(String residential_address) {
        this.residential_address = residential_address;
    }

    public String getCity_name() {
        return city_name;
    }

    public void setCity_name(String city_name) {
        this.city_name = city_name;
    }

    public String getState_name() {
        return state_name;
    }

    public void setState_name(String state_name) {
        this.state_name = state_name;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }
}
