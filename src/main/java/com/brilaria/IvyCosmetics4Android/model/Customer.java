/*
 * Holds one customer or member record that Realm stores locally and Gson maps to and from
 * snake_case JSON keys. Fields marked @Ignore are kept out of Realm, and transient ones are also
 * skipped by Gson and Java serialization. So the payable amount is stored as the string _payable
 * and rebuilt as a BigDecimal on each read. First and last names, plain or ruby, are split on the
 * first space of the stored value. The nested PositionCode enum maps member position codes to
 * titles and to discount and purchase rates, and getLowers depends on its declaration order.
 */
package com.brilaria.IvyCosmetics4Android.model;

import com.brilaria.IvyCosmetics4Android.common.DateUtils;
import com.brilaria.IvyCosmetics4Android.common.NumberUtils;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.google.gson.annotations.SerializedName;

import io.realm.RealmModel;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

@RealmClass
public class Customer implements RealmModel, Serializable {

    public static final String GUEST_CUSTOMER_ID = "00000000-0000-0000-0000-000000000000";

    /**
     * Fallback string for every PositionCode rate method; because BigDecimal parses the string,
     * the fallback keeps two decimal places, as 1.00.
     */
    public static final String DEFAULT_RATE = "1.00";

    /**
     * equals and hashCode compare only this id, so two instances with the same id count as one
     * customer in sets and maps.
     */
    @PrimaryKey
    public String id;
    /**
     * Unlike most string fields, name is not set by the constructor and starts as null; the
     * name-splitting getters catch the resulting NullPointerException.
     */
    private String name;
    @SerializedName("trade_name")
    private String tradeName;
    @SerializedName("name_ruby")
    private String nameRuby;
    private String sex;
    private Date birthday;
    @SerializedName("sales_person_code")
    private String salesPersonCode;
    @SerializedName("member_position_code")
    private String memberPositionCode;
    @SerializedName("postal_code")
    private String postalCode;
    private String prefecture;
    @SerializedName("address_1")
    private String address1;
    @SerializedName("address_2")
    private String address2;
    @SerializedName("address_3")
    private String address3;
    @SerializedName("phone_number")
    private String phoneNumber;
    @SerializedName("mobile_phone_number")
    private String mobilePhoneNumber;
    @SerializedName("fax_number")
    private String faxNumber;
    private String email;
    @SerializedName("registered_at")
    private Date registeredAt;
    @SerializedName("parent_sales_person_code")
    private String parentSalesPersonCode;
    private String note;
    @SerializedName("created_at")
    private Date createdAt;
    @SerializedName("soft_deleted_at")
    private Date softDeletedAt;
    @SerializedName("updated_at")
    private Date updatedAt;
    // ローカル管理用
    private Date localUpdateTime;
    @SerializedName("advanced_sales_person_code")
    private String advancedSalesPersonCode;
    @SerializedName("promoted_at")
    private Date promotedAt;
    private String password;
    public int status;
    @SerializedName("im_app_deleted_at")
    private Date imAppDeletedAt;
    @SerializedName("deny_reason")
    private String denyReason;
    @SerializedName("cancel_flg")
    private int cancelFlg;
    /**
     * Persisted text form of the payable amount; only setPayable writes it and getPayable parses
     * it, so this field, not payable, is what Realm keeps.
     */
    private String _payable;

    /**
     * Stays 0 until setInitialIndex runs; it is not recomputed when nameRuby changes.
     */
    private int initial_index;
    @Ignore
    transient String firstName;
    @Ignore
    transient String lastName;
    @Ignore
    transient String postalCode1;
    @Ignore
    transient String postalCode2;
    @Ignore
    transient String firstNameRuby;
    @Ignore
    transient String lastNameRuby;

    /**
     * Cache overwritten by every getPayable call, so a value set here without _payable is lost on
     * the next read.
     */
    @Ignore
    private BigDecimal payable;

    /**
     * Most string fields start as "" so that getters such as getSex and isGuest can call methods
     * on them without a null check; name and every date except birthday stay null.
     */
    public Customer() {
        this.id = "";
        this.tradeName = "";
        this.nameRuby = "";
        this.sex = "";
        this.birthday = DateUtils.initDate();
        this.salesPersonCode = "";
        this.memberPositionCode = "";
        this.postalCode = "";
        this.prefecture = "";
        this.address1 = "";
        this.address2 = "";
        this.address3 = "";
        this.phoneNumber = "";
        this.mobilePhoneNumber = "";
        this.faxNumber = "";
        this.email = "";
        this.password = "";
        this.denyReason = "";
        this._payable = "";
        this.parentSalesPersonCode = "";
        this.advancedSalesPersonCode = "";
        this.note = "";
    }

    /**
     * An empty code counts as guest, as does the Guest code "000"; a null code set through the
     * setter would throw here.
     */
    public boolean isGuest() {
        return this.getMemberPositionCode().isEmpty() || this.getMemberPositionCode().equals(PositionCode.Guest.getCode());
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTradeName() {
        return tradeName;
    }

    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    /**
     * Re-parses _payable on every call, so the result always follows the last setPayable or loaded
     * value.
     */
    public BigDecimal getPayable() {
        payable = NumberUtils.bigDecimal(_payable);
        return payable;
    }

    /**
     * Writes both forms together so that they stay in step; a null argument throws before either
     * field is written.
     */
    public void setPayable(BigDecimal payable) {
        this.payable = payable;
        this._payable = payable.toString();
    }

    public int getInitialIndex() {
        return initial_index;
    }

    /**
     * Looks up the first character of nameRuby in the given list, and an empty ruby or a character
     * not in the list both give 0. With list ["ア","カ","サ"], ruby "カトウ" gives 1 and "ガトウ" gives 0,
     * the same index as the first entry. The list is only read when nameRuby is non-empty.
     */
    public void setInitialIndex(List<String> kataganaList) {
        this.initial_index = 0;
        if (!StringUtils.isEmpty(nameRuby)) {
            initial_index = kataganaList.indexOf(nameRuby.substring(0, 1));
            if(initial_index < 0) initial_index = 0;
        }
    }

    public Date getLocalUpdateTime() {
        return localUpdateTime;
    }

    public void setLocalUpdateTime(Date localUpdateTime) {
        this.localUpdateTime = localUpdateTime;
    }

    public String getNameRuby() {
        return nameRuby;
    }

    public void setNameRuby(String nameRuby) {
        this.nameRuby = nameRuby;
    }

    /**
     * An empty value reads as Female's text, 女性, so a new customer shows as female until a sex is
     * set; a null value would throw.
     */
    public String getSex() {
        if (sex.equals("")) {
            return Customer.PositionCode.Sex.Female.stringValue;
        }
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getSalesPersonCode() {
        return salesPersonCode;
    }

    public void setSalesPersonCode(String salesPersonCode) {
        this.salesPersonCode = salesPersonCode;
    }

    public String getMemberPositionCode() {
        return memberPositionCode;
    }

    public void setMemberPositionCode(String memberPositionCode) {
        this.memberPositionCode = memberPositionCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getPrefecture() {
        return prefecture;
    }

    public void setPrefecture(String prefecture) {
        this.prefecture = prefecture;
    }

    /**
     * Joins postal code, prefecture with address1, and address2, putting a CRLF and a space before
     * each of the last two lines; address3 is not included. Postal "1234567", prefecture "X",
     * address1 "Y" and address2 "Z" give "1234567\r\n XY\r\n Z".
     */
    public String getAddress() {
        return getPostalCode() + "\r\n " + getPrefecture() + getAddress1() + "\r\n " + getAddress2();
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    public String getFaxNumber() {
        return faxNumber;
    }

    public void setFaxNumber(String faxNumber) {
        this.faxNumber = faxNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Date getRegisteredAt() {
        return registeredAt;
    }

    public void setRegisteredAt(Date registeredAt) {
        this.registeredAt = registeredAt;
    }

    public String getParentSalesPersonCode() {
        return parentSalesPersonCode;
    }

    public void setParentSalesPersonCode(String parentSalesPersonCode) {
        this.parentSalesPersonCode = parentSalesPersonCode;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getSoftDeletedAt() {
        return softDeletedAt;
    }

    public void setSoftDeletedAt(Date softDeletedAt) {
        this.softDeletedAt = softDeletedAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getPostalCode1() {
        return postalCode1;
    }

    public void setPostalCode1(String postalCode1) {
        this.postalCode1 = postalCode1;
    }

    public String getPostalCode2() {
        return postalCode2;
    }

    public void setPostalCode2(String postalCode2) {
        this.postalCode2 = postalCode2;
    }

    /**
     * Returns the text after the first space, so "A B" gives "B". With no space, indexOf gives -1
     * and substring(0) returns the whole name; a null name gives "".
     */
    public String getLastName() {
        try {
            int spaceIndex = this.getName().indexOf(" ");
            return this.getName().substring(spaceIndex + 1);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            return this.getName();
        } catch (NullPointerException e) {
            return "";
        }
    }

    /**
     * Returns only the value from setLastName, not a part of name.
     */
    public String getLastNameTmp() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * Returns the text before the first space, so "A B" gives "A". With no space, substring(0, -1)
     * throws and the result is "", the opposite of getLastName, which returns the whole name in
     * that case.
     */
    public String getFirstName() {
        try {
            int spaceIndex = this.getName().indexOf(" ");
            return this.getName().substring(0, spaceIndex);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            return "";
        } catch (NullPointerException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getFirstNameTmp() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * Same split as getLastName but on nameRuby: "ア イ" gives "イ", a ruby with no space is returned
     * whole, and null gives "".
     */
    public String getLastNameRuby() {
        try {
            int spaceIndex = this.getNameRuby().indexOf(" ");
            return this.getNameRuby().substring(spaceIndex + 1);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            return this.getNameRuby();
        } catch (NullPointerException e) {
            return "";
        }
    }

    public String getLastNameRubyTmp() {
        return lastNameRuby;
    }

    public void setLastNameRuby(String lastNameRuby) {
        this.lastNameRuby = lastNameRuby;
    }

    /**
     * Same split as getFirstName but on nameRuby; a ruby with no space or a null ruby gives "".
     */
    public String getFirstNameRuby() {
        try {
            int spaceIndex = this.getNameRuby().indexOf(" ");
            return this.getNameRuby().substring(0, spaceIndex);
        } catch (StringIndexOutOfBoundsException e) {
            e.printStackTrace();
            return "";
        } catch (NullPointerException e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getFirstNameRubyTmp() {
        return firstNameRuby;
    }

    public void setFirstNameRuby(String firstNameRuby) {
        this.firstNameRuby = firstNameRuby;
    }

    /**
     * Expects a bare seven-character code. "1234567" gives "123" here and "4567" from
     * getSubfixPostalCode, while a non-empty code shorter than 3 characters, or shorter than 7 for
     * the suffix, throws StringIndexOutOfBoundsException.
     */
    public String getPrefixPostalCode() {
        return (!StringUtils.isEmpty(this.getPostalCode())) ? this.getPostalCode().substring(0, 3) : "";
    }

    public String getSubfixPostalCode() {
        return (!StringUtils.isEmpty(this.getPostalCode())) ? this.getPostalCode().substring(3, 7) : "";
    }

    public String getAddress3() {
        return address3;
    }

    public void setAddress3(String address3) {
        this.address3 = address3;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAdvancedSalesPersonCode() {
        return advancedSalesPersonCode;
    }

    public void setAdvancedSalesPersonCode(String advancedSalesPersonCode) {
        this.advancedSalesPersonCode = advancedSalesPersonCode;
    }

    public Date getImAppDeletedAt() {
        return imAppDeletedAt;
    }

    public void setImAppDeletedAt(Date imAppDeletedAt) {
        this.imAppDeletedAt = imAppDeletedAt;
    }

    /**
     * Only the id decides equality; a null id on this side throws, while a null id on the other
     * side just gives false.
     */
    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o instanceof Customer) {
            Customer c = (Customer) o;
            ret = this.getId().equals(c.getId());
        }
        return ret;
    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, and a null id gives 0, so the equals and
        // hashCode contract holds.
        return this.getId() != null ? this.getId().hashCode() : 0;
    }

    /**
     * Constants are declared from the highest position down to Guest, and getLowers relies on this
     * ordinal order, so inserting or reordering constants changes which positions count as lower.
     */
    public enum PositionCode {
        Sale("040","販社"),
        リーダー美容指導("032","リーダー美容指導"),
        美容指導("031", "美容指導"),
        メンズ("033","メンズ"),
        Office("030", "営業所"),
        BM("020", "BM"),
        IM("010", "IM"),
        Guest("000", "愛用者"),;

        String mCode;
        String mRawTitle;

        PositionCode(String code, String rawTitle) {
            mCode = code;
            mRawTitle = rawTitle;
        }

        /**
         * Maps each position to its full or short title, keeping the input order and any
         * duplicates.
         */
        private static List<String> rawTitles(final PositionCode[] positionCodes, boolean shortTitle) {
            List<String> ret = new ArrayList<>();
            for (final PositionCode p : positionCodes) {
                if(!shortTitle) {
                    ret.add(p.mRawTitle);
                }else{
                    ret.add(p.getShortTitle());
                }
            }
            return ret;
        }

        public static List<String> rawTitles(final PositionCode[] positionCodes) {
            return rawTitles(positionCodes, false);
        }

        public static List<String> rawTitles(final List<PositionCode> positionCodes) {
            return rawTitles(positionCodes.toArray(new PositionCode[positionCodes.size()]), false);
        }

        public static List<String> shortTitles(final List<PositionCode> positionCodes) {
            return rawTitles(positionCodes.toArray(new PositionCode[positionCodes.size()]), true);
        }

        /**
         * Matches on the full title and falls back to Guest when nothing matches, so an unknown or
         * null title reads as a guest rather than an error.
         */
        public static PositionCode positionOf(final String rawTitle) {
            PositionCode ret = PositionCode.Guest;
            for (final PositionCode p : PositionCode.values()) {
                if (p.mRawTitle.equals(rawTitle)) {
                    ret = p;
                    break;
                }
            }
            return ret;
        }

        /**
         * Same fallback as positionOf but keyed by the numeric code string; a code such as "999"
         * gives Guest.
         */
        public static PositionCode positionOfCode(final String code) {
            PositionCode ret = PositionCode.Guest;
            for (final PositionCode p : PositionCode.values()) {
                if (p.mCode.equals(code)) {
                    ret = p;
                    break;
                }
            }
            return ret;
        }

        /**
         * Falls back to the first list entry, not to Guest, when no code matches; an empty list
         * throws IndexOutOfBoundsException on get(0).
         */
        public static PositionCode getPositionCodeOfList(final String code,final List<PositionCode> lowerMembers){
            PositionCode ret = lowerMembers.get(0);
            for (final PositionCode p : lowerMembers) {
                if (p.mCode.equals(code)) {
                    ret = p;
                    break;
                }
            }
            return ret;
        }


        public String getCode() {
            return mCode;
        }

        /**
         * Folds the three instructor positions, 031, 032 and 033, into the Office code 030; every
         * other position returns its own code.
         */
        public String getValueLargeClassification() {
            String ret = mCode;
            switch (this) {

                case 美容指導:
                case メンズ:
                case リーダー美容指導:
                    ret = "030";
                    break;
                default:
                    break;
            }
            return ret;
        }

        public String getRawTitle() {
            return mRawTitle;
        }

        /**
         * Only 美容指導 and リーダー美容指導 get shorter titles; every other position uses its full title.
         */
        public String getShortTitle() {
            String ret = mRawTitle;
            switch (this) {
                case 美容指導:
                    ret = "美容";
                    break;
                case リーダー美容指導:
                    ret = "L美容";
                    break;
                default:
                    break;
            }
            return ret;
        }

        /**
         * Lists the positions declared after the base one. BM gives IM and Guest, and Guest gives
         * an empty list. Codes 031 and 032 start after Office instead, so 美容指導 gives BM, IM and
         * Guest rather than メンズ onward. メンズ is not in that rule and gets Office, BM, IM and Guest.
         */
        public static List<PositionCode> getLowers(PositionCode basePosition) {
            List<PositionCode> ret = new ArrayList<>();
            int arrayIndex = basePosition.ordinal() + 1;
            if(basePosition.getCode().equals("031") || basePosition.getCode().equals("032")){
                arrayIndex = PositionCode.Office.ordinal() + 1;
            }
            for(int i = arrayIndex; i< PositionCode.values().length; i++){
                ret.add(PositionCode.values()[i]);
            }
            return ret;
        }

        /**
         * Sale reaches the default branch and Guest sets the rate explicitly, so both give 1.00.
         */
        public BigDecimal getDiscountRate() {
            String discountRate = DEFAULT_RATE;
            switch (this) {
                case IM:
                    discountRate = "0.90";
                    break;
                case BM:
                    discountRate = "0.80";
                    break;
                case メンズ:
                case 美容指導:
                case リーダー美容指導:
                case Office:
                    discountRate = "0.60";
                    break;
                case Guest:
                    discountRate = DEFAULT_RATE;
                    break;
                default:
                    break;
            }
            return new BigDecimal(discountRate);
        }

        /**
         * Turns the rate into a whole percent: 0.90 times 100 is 90.00, and intValue gives "90".
         * Guest and Sale give "100", and "0" is only left if parsing throws.
         */
        public String getDiscountRateString(){
            String rate = "0";
            try {
                rate = String.valueOf(getDiscountRate().multiply(new BigDecimal("100")).intValue());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            return rate;
        }

        /**
         * IM and Guest are not listed, so they keep 1.00; BM gives 0.95, Sale 0.8, and Office with
         * the three instructor positions 0.9.
         */
        public BigDecimal getAaidRate() {
            String rate = DEFAULT_RATE;
            switch (this) {
                case リーダー美容指導:
                case 美容指導:
                case メンズ:
                case Office:
                    rate = "0.9";
                    break;
                case BM:
                    rate = "0.95";
                    break;
                case Sale:
                    rate = "0.8";
                    break;
                default:
                    break;
            }
            return new BigDecimal(rate);
        }

        /**
         * Guest alone keeps 1.00; the three-decimal strings give each BigDecimal a scale of 3, for
         * example 0.420 for Sale.
         */
        public BigDecimal getPurchaseRate() {
            String rate = DEFAULT_RATE;
            switch (this) {
                case リーダー美容指導:
                case 美容指導:
                case メンズ:
                case Office:
                    rate = "0.600";
                    break;
                case BM:
                    rate = "0.800";
                    break;
                case IM:
                    rate = "0.900";
                    break;
                case Sale:
                    rate = "0.420";
                    break;
                default:
                    break;
            }
            return new BigDecimal(rate);
        }

        public enum Sex {
            Female("女性"),
            Male("男性");

            /**
             * Package-private so that getSex can read Female's text directly.
             */
            String stringValue;

            Sex(String stringValue) {
                this.stringValue = stringValue;
            }

            /**
             * Builds a new list on each call, in the order Female then Male, so callers can change
             * it without affecting the enum.
             */
            public static ArrayList<String> getStringArray() {

                return new ArrayList<String>(Arrays.asList(
                        Sex.Female.stringValue,
                        Sex.Male.stringValue
                ));
            }
        }
    }
}
