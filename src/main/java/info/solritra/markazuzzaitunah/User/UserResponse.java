/*
 * Data holder for the user profile payload: a wrapper whose data field holds account, personal and
 * admission groups. Fields are private with no setters, so their values arrive by deserialization,
 * as in UserDataManager's Gson round trip. A default Gson matches JSON keys to field names
 * exactly, so the snake_case field names are the wire and cache keys while the getters use
 * camelCase; renaming a field means an older cached key no longer matches and that field reads as
 * null or 0. Fields declared int read as 0 when their key is absent.
 */
package info.solritra.markazuzzaitunah.User;

public class UserResponse {
    /**
     * Filled from the top-level data key; null when the payload lacks it, a case UserDataManager
     * reports as a failure.
     */
    private UserData data;

    public UserData getData() {
        return data;
    }

    /**
     * Under a default Gson its keys are camelCase (usersData, userDetailsData, admissionData),
     * unlike the snake_case keys inside each group. Any group is null when its key is missing, so
     * callers need a check before reading nested values.
     */
    public static class UserData {
        private UsersData usersData;
        private UserDetailsData userDetailsData;
        private AdmissionData admissionData;

        public UsersData getUsersData() {
            return usersData;
        }

        public UserDetailsData getUserDetailsData() {
            return userDetailsData;
        }

        public AdmissionData getAdmissionData() {
            return admissionData;
        }
    }

    /**
     * Account-level record. Its int fields read 0 when absent, while the Integer fields
     * stuff_type_id and par_id can be null, so unboxing getStuffTypeId or getParId into an int
     * without a check throws a NullPointerException.
     */
    public static class UsersData {
        private int id;
        private String name;
        private String username;
        private String email;
        private String phone;
        private String profile_picture;
        /**
         * salary is a String, not a number, so any arithmetic on it needs parsing first.
         */
        private String salary;
        private int role_id;
        private Integer stuff_type_id;
        private String designation;
        private String status;
        /**
         * Timestamps stay as raw strings; nothing in this class parses them.
         */
        private String created_at;
        private String updated_at;
        private Integer par_id;
        /**
         * behaviour is a plain int, so an absent key and a value of 0 cannot be told apart.
         */
        private int behaviour;
        private String password_text;

        public int getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getUsername() {
            return username;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public String getProfilePicture() {
            return profile_picture;
        }

        public String getSalary() {
            return salary;
        }

        public int getRoleId() {
            return role_id;
        }

        public Integer getStuffTypeId() {
            return stuff_type_id;
        }

        public String getDesignation() {
            return designation;
        }

        public String getStatus() {
            return status;
        }

        public String getCreatedAt() {
            return created_at;
        }

        public String getUpdatedAt() {
            return updated_at;
        }

        public Integer getParId() {
            return par_id;
        }

        public int getBehaviour() {
            return behaviour;
        }

        public String getPasswordText() {
            return password_text;
        }
    }

    /**
     * Personal, address, family and fee details. Its id is an int while user_id and reg_id are
     * Strings, so comparing user_id with UsersData.getId needs a conversion first.
     */
    public static class UserDetailsData {
        private int id;
        private String user_id;
        private String reg_id;
        /**
         * The two names are separate fields with no fallback between them, so either can be null
         * while the other is set.
         */
        private String bangla_name;
        private String english_name;
        private String date_of_birth;
        private String gender;
        private String blood_group;
        private String birth_place;
        private String nationality;
        private String city;
        private String country;
        private String residence_phone;
        private String academic_year;
        /**
         * The five cost and fee fields are ints: a missing key gives 0, and a fractional JSON
         * value such as 12.5 makes Gson's int parsing fail instead of rounding.
         */
        private int food_cost;
        private int monthly_cost;
        private int session_fee;
        private int admission_fee;
        private int tuition_fee;
        private String mailing_address;
        private String present_address;
        /**
         * The permanent address arrives split into eight string parts, matched one for one by the
         * present_ fields below; mailing_address and present_address are separate whole strings
         * that nothing here combines with those parts.
         */
        private String permanent_appartment_number;
        private String permanent_house_number;
        private String permanent_road_number;
        private String permanent_street_name;
        private String permanent_village;
        private String permanent_post_office;
        private String permanent_post_code;
        private String permanent_discrict;
        private String present_appartment_number;
        private String present_house_number;
        private String present_road_number;
        private String present_street_name;
        private String present_village;
        private String present_post_office;
        private String present_post_code;
        private String present_discrict;
        /**
         * The father, mother and guardian groups repeat the same name, occupation, nationality,
         * business name, mobile and email fields; the guardian group adds a relation and a profile
         * picture.
         */
        private String fathers_name;
        private String fathers_occupation;
        private String fathers_nationality;
        private String fathers_business_name;
        private String fathers_mobile;
        private String fathers_email;
        private String mothers_name;
        private String mothers_occupation;
        private String mothers_nationality;
        private String mothers_business_name;
        private String mothers_mobile;
        private String mothers_email;
        private String guardians_relation;
        private String guardians_name;
        private String guardians_occupation;
        private String guardians_nationality;
        private String guardians_business_name;
        private String guardians_mobile;
        private String guardians_email;
        private String guardians_profile_picture;
        private String em_contact_person;
        /**
         * The disease and disability flags are Strings rather than booleans, so callers compare
         * them as text; each flag has its own document string next to it.
         */
        private String have_any_diseases;
        private String diseases_document;
        private String have_any_disability;
        private String disability_document;
        private String created_at;
        private String updated_at;

        // Getters for all fields
        public int getId() {
            return id;
        }

        public String getUserId() {
            return user_id;
        }

        public String getRegId() {
            return reg_id;
        }

        public String getBanglaName() {
            return bangla_name;
        }

        public String getEnglishName() {
            return english_name;
        }

        public String getAcademicYear() {
            return academic_year;
        }

        public String getGender() {
            return gender;
        }

        public String getBloodGroup() {
            return blood_group;
        }

        public String getDateOfBirth() {
            return date_of_birth;
        }

        public int getMonthlyCost() {
            return monthly_cost;
        }

        public int getSessionFee() {
            return session_fee;
        }

        public int getAdmissionFee() {
            return admission_fee;
        }

        public int getFoodCost() {
            return food_cost;
        }

        public String getBirthPlace() {
            return birth_place;
        }

        public String getCity() {
            return city;
        }

        public String getCountry() {
            return country;
        }

        public String getNationality() {
            return nationality;
        }

        public String getResidencePhone() {
            return residence_phone;
        }

        public String getPermanentAppartmentNumber() {
            return permanent_appartment_number;
        }

        public String getPermanentHouseNumber() {
            return permanent_house_number;
        }

        public String getPermanentRoadNumber() {
            return permanent_road_number;
        }

        public String getPermanentStreetName() {
            return permanent_street_name;
        }

        public String getPermanentVillage() {
            return permanent_village;
        }

        public String getPermanentPostOffice() {
            return permanent_post_office;
        }

        public String getPermanentPostCode() {
            return permanent_post_code;
        }

        public String getPermanentDiscrict() {
            return permanent_discrict;
        }

        public String getPresentAppartmentNumber() {
            return present_appartment_number;
        }

        public String getPresentHouseNumber() {
            return present_house_number;
        }

        public String getPresentRoadNumber() {
            return present_road_number;
        }

        public String getPresentStreetName() {
            return present_street_name;
        }

        public String getPresentVillage() {
            return present_village;
        }

        public String getPresentPostOffice() {
            return present_post_office;
        }

        public String getPresentPostCode() {
            return present_post_code;
        }

        public String getPresentDiscrict() {
            return present_discrict;
        }

        public String getPresentAddress() {
            return present_address;
        }

        public String getMailingAddress() {
            return mailing_address;
        }

        public String getFathersName() {
            return fathers_name;
        }

        public String getFathersOccupation() {
            return fathers_occupation;
        }

        public String getFathersNationality() {
            return fathers_nationality;
        }

        public String getFathersBusinessName() {
            return fathers_business_name;
        }

        public String getFathersMobile() {
            return fathers_mobile;
        }

        public String getFathersEmail() {
            return fathers_email;
        }

        public String getMothersName() {
            return mothers_name;
        }

        public String getMothersOccupation() {
            return mothers_occupation;
        }

        public String getMothersNationality() {
            return mothers_nationality;
        }

        public String getMothersBusinessName() {
            return mothers_business_name;
        }

        public String getMothersMobile() {
            return mothers_mobile;
        }

        public String getMothersEmail() {
            return mothers_email;
        }

        public String getGuardiansRelation() {
            return guardians_relation;
        }

        public String getGuardiansName() {
            return guardians_name;
        }

        public String getGuardiansOccupation() {
            return guardians_occupation;
        }

        public String getGuardiansNationality() {
            return guardians_nationality;
        }

        public String getGuardiansBusinessName() {
            return guardians_business_name;
        }

        public String getGuardiansMobile() {
            return guardians_mobile;
        }

        public String getGuardiansEmail() {
            return guardians_email;
        }

        public String getGuardiansProfilePicture() {
            return guardians_profile_picture;
        }

        public String getEmContactPerson() {
            return em_contact_person;
        }

        public String getHaveAnyDiseases() {
            return have_any_diseases;
        }

        public String getDiseasesDocument() {
            return diseases_document;
        }

        public String getHaveAnyDisability() {
            return have_any_disability;
        }

        public String getDisabilityDocument() {
            return disability_document;
        }

        public String getCreatedAt() {
            return created_at;
        }

        public String getUpdatedAt() {
            return updated_at;
        }

        /**
         * Declared last among the getters, but it reads the tuition_fee field listed with the
         * other fees above.
         */
        public int getTuitionFee() {
            return tuition_fee;
        }
    }

    /**
     * Class and section of the admission, each carried both as an int id and as a display name; a
     * missing id reads as 0 and a missing name as null.
     */
    public static class AdmissionData {
        private int class_id;
        private int section_id;
        private String class_name;
        private String section_name;

        public String getClassName() {
            return class_name;
        }

        public String getSectionName() {
            return section_name;
        }

        public int getClassId() {
            return class_id;
        }

        public int getSectionId() {
            return section_id;
        }
    }
}
