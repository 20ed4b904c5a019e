/*
 * Holds one member's record, stored by Realm with id as primary key and mapped by Gson from
 * snake_case JSON keys. The constructor fills the four @Required string fields with empty strings,
 * and newMember also assigns a random UUID and blanks a few optional fields, so a fresh member can
 * be saved at once. Plain getters and setters and the realmGet$/realmSet$ pairs all read and write
 * the same fields, except that the address getters turn null into an empty string. postalCode1 and
 * postalCode2 are transient, so Gson skips them and Realm does not store them. The postal code
 * helpers split a seven-character code into three and four characters, and checkPaypalPermission
 * searches the space-separated scope list.
 */
package com.brilaria.IvyCosmetics4Android.model;

import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.google.gson.annotations.SerializedName;

import io.realm.MemberRealmProxyInterface;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

import java.util.Date;
import java.util.UUID;

/**
 * 会員管理のモデルクラスです.
 */
public class Member implements RealmModel, MemberRealmProxyInterface {
    /** 会員ID */
    @PrimaryKey
    public String id;
    /** 主担当者コード */
    @SerializedName("sales_person_code")
    public String salesPersonCode;
    /** 屋号 */
    @SerializedName("trade_name")
    public String tradeName;
    /** 名前 */
    public String name;
    /** 電話番号 */
    @SerializedName("phone_number")
    public String phoneNumber;
    /** 会員役職コード */
    @SerializedName("position_code")
    public String positionCode;
    /** 郵便番号 */
    @SerializedName("postal_code")
    @Required
    public String postalCode;
    /** 都道府県 */
    public String prefecture;
    /** 住所１ */
    @SerializedName("address_1")
    public String address1;
    /** 住所２ */
    @SerializedName("address_2")
    @Required
    public String address2;
    /** メールアドレス */
    @Required
    public String email;
    /** 誕生日 */
    public Date birthday;
    /** PayPal許可Scope */
    @SerializedName("paypal_permission_scope")
    @Required
    public String paypalPermissionScope;
    /** 登録された電話番号 */
    @SerializedName("register_phone_number")
    public String registerPhoneNumber;
    /** ローカルでの最終更新時刻 */
    private Date localUpdateTime;
    /** Zip郵便番号1 */
    transient String postalCode1;
    /** Zip郵便番号2 */
    transient String postalCode2;

    /**
     *
     * 新しい会員のインスタンスを生成します.
     */
    public Member() {
        // These are the fields marked @Required, which the migration also makes non-nullable, so
        // they must never be null when the object is saved.
        postalCode = "";
        address2 = "";
        email = "";
        paypalPermissionScope = "";
    }

    /**
     * 新しい会員を生成します.
     * @return 新しい会員のインスタンス
     */
    public static Member newMember() {
        // A random UUID gives a locally created member a primary key that cannot collide with
        // another member without a server round trip.
        String uuid = UUID.randomUUID().toString();
        Member member = new Member();
        member.setId(uuid);
        // address1 and tradeName are not required, but are blanked here so a new member shows
        // empty text rather than null.
        member.setAddress1("");
        member.setAddress2("");
        member.setTradeName("");
        member.setPaypalPermissionScope("");
        return member;
    }

    /**
     * IDを返します.
     * @return ID
     */
    public String getId() {
        return id;
    }

    /**
     * IDをセットします.
     * @param id ID
     */
    public void setId(String id) {
        // The id is the Realm primary key; changing it on a member that is already stored is not
        // the same as renaming it.
        this.id = id;
    }

    /**
     * 主担当者コードを返します.
     * @return 主担当者コード
     */
    public String getSalesPersonCode() {
        return salesPersonCode;
    }

    /**
     * 主担当者コードをセットします.
     * @param salesPersonCode 主担当者コード
     */
    public void setSalesPersonCode(String salesPersonCode) {
        this.salesPersonCode = salesPersonCode;
    }

    /**
     * 屋号を返します.
     * @return 屋号
     */
    public String getTradeName() {
        // Null for a member built with the plain constructor, since only newMember sets it.
        return tradeName;

    }

    /**
     * 屋号をセットします.
     * @param tradeName 屋号
     */
    public void setTradeName(String tradeName) {
        this.tradeName = tradeName;

    }

    /**
     * 名前を返します.
     * @return 名前
     */
    public String getName() {
        return name;
    }

    /**
     * 名前を指定します.
     * @param name 名前
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * 電話番号を返します.
     * @return 電話番号
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * 電話番号をセットします.
     * @param phoneNumber 電話番号
     */
    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * 会員役職コードを返します.
     * @return 会員役職コード
     */
    public String getPositionCode() {
        return positionCode;
    }

    /**
     * 会員役職コードをセットします.
     * @param positionCode 会員役職コード
     */
    public void setPositionCode(String positionCode) {
        this.positionCode = positionCode;
    }

    /**
     * Zip郵便番号を返します.
     * @return Zip郵便番号
     */
    public String getPostalCode() {
        // Expected as seven characters with no hyphen; getPrefixPostalCode and getSubfixPostalCode
        // split this value, not postalCode1 or postalCode2.
        return postalCode;
    }

    /**
     * Zip郵便番号をセットします.
     * @param postalCode Zip郵便番号
     */
    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * 都道府県を返します.
     * @return 都道府県
     */
    public String getPrefecture() {
        return prefecture;
    }

    /**
     * 都道府県をセットします.
     * @param prefecture 都道府県
     */
    public void setPrefecture(String prefecture) {
        this.prefecture = prefecture;
    }

    /**
     * 住所１を返します.
     * @return 住所１
     */
    public String getAddress1() {
        // Null becomes "" so callers can join address parts without a null check;
        // realmGet$address1 still returns the raw value.
        if(address1 == null){
            return "";
        }else{
            return address1;
        }
    }

    /**
     * 住所１をセットします.
     * @param address1 住所１
     */
    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    /**
     * 住所２を返します.
     * @return 住所２
     */
    public String getAddress2() {
        // Same null handling as getAddress1, though the constructor already starts this field at
        // "".
        if(address2 == null){
            return "";
        }else{
            return address2;
        }
    }

    /**
     * 住所２をセットします.
     * @param address2 住所２
     */
    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    /**
     * メールアドレスを返します.
     * @return メールアドレス
     */
    public String getEmail() {
        // Starts as "" from the constructor, so it is null only if null is set explicitly.
        return email;
    }

    /**
     * メールアドレスをセットします.
     * @param email メールアドレス
     */
    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * 誕生日を返します.
     * @return 誕生日
     */
    public Date getBirthday() {
        return birthday;
    }

    /**
     * 誕生日をセットします.
     * @param birthday 誕生日
     */
    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    /**
     * PayPal許可Scopeを返します.
     * @return PayPal許可Scope
     */
    public String getPaypalPermissionScope() {
        // checkPaypalPermission reads this value through the getter rather than the field.
        return paypalPermissionScope;
    }

    /**
     * PayPal許可Scopeをセットします.
     * @param paypalPermissionScope PayPal許可Scope
     */
    public void setPaypalPermissionScope(String paypalPermissionScope) {
        this.paypalPermissionScope = paypalPermissionScope;
    }

    /**
     * 登録された電話番号を返します.
     * @return 登録された電話番号
     */
    public String getRegisterPhoneNumber() {
        return registerPhoneNumber;
    }

    /**
     * 登録された電話番号をセットします.
     * @param registerPhoneNumber 登録された電話番号
     */
    public void setRegisterPhoneNumber(String registerPhoneNumber) {
        this.registerPhoneNumber = registerPhoneNumber;
    }

    /**
     * ローカルの最終更新日時をセットします.
     * @param date 日付
     */
    public void setLocalUpdateTime(Date date) {
        // The field is private and has no JSON name, so this pair and the realm accessors are the
        // only ways to reach it.
        this.localUpdateTime = date;
    }

    /**
     * ローカルの最終更新日時を返します.
     * @return 最終更新日時
     */
    public Date getLocalUpdateTime() {
        return localUpdateTime;
    }

    /**
     * Zip郵便番号1を返します.
     * @return Zip郵便番号1
     */
    public String getPostalCode1() {
        // Transient, so any value set here is lost when the member is saved or rebuilt from JSON;
        // nothing here fills it from postalCode.
        return postalCode1;
    }

    /**
     * Zip郵便番号1をセットします.
     * @param postalCode1 Zip郵便番号1
     */
    public void setPostalCode1(String postalCode1) {
        this.postalCode1 = postalCode1;
    }

    /**
     * Zip郵便番号2を返します.
     * @return Zip郵便番号2
     */
    public String getPostalCode2() {
        return postalCode2;
    }

    /**
     * Zip郵便番号2をセットします.
     * @param postalCode2 Zip郵便番号2
     */
    public void setPostalCode2(String postalCode2) {
        this.postalCode2 = postalCode2;
    }

    /**
     * zip郵便番号7桁のうち、前三桁を利用します.
     * @return 前三桁
     */
    public String getPrefixPostalCode() {
        // Expects a 7-character code with no hyphen. For example, "1234567" gives "123". A
        // shorter code gives at most its first three characters.
        String code = getPostalCode();
        // When StringUtils.isEmpty reports the code empty the result is "", so substring never
        // runs; the min guards short codes, so "12" gives "12" rather than an index error.
        return (!StringUtils.isEmpty(code)) ? code.substring(0, Math.min(3, code.length())) : "";
    }

    /**
     * zip郵便番号7桁のうち、後ろ4桁を利用します.
     * @return 後ろ4桁
     */
    public String getSubfixPostalCode() {
        // "1234567" gives "4567". A shorter code gives whatever follows its third character, and
        // characters after the seventh are ignored.
        String code = getPostalCode();
        // Both ends are clamped to the code length: "12" gives substring(2, 2), which is "", and
        // "123456789" gives "4567".
        return (!StringUtils.isEmpty(code))
                ? code.substring(Math.min(3, code.length()), Math.min(7, code.length())) : "";
    }

    /**
     * PayPal連携の許可が行われているかを返します.
     * @return 許可が行われている場合はtrue, そうでない場合はfalse
     */
    public boolean checkPaypalPermission() {
        // The scope string is split on single spaces and the result is true when any token exactly
        // matches the fixed payments scope string; doubled spaces yield empty tokens that never
        // match.
        boolean existsPayPalPermission = false;
        if(!StringUtils.isEmpty(getPaypalPermissionScope())) {
            String[] scopeArray = getPaypalPermissionScope().split(" ");
            for(String scopeVal : scopeArray) {
                if(scopeVal.equals("https://api.paypal.com/v1/payments/.*")) {
                    existsPayPalPermission = true;
                }
            }
        }
        return existsPayPalPermission;
    }

    /**
     * The realm accessors work on the same fields as the getters and setters, so a value written
     * through either path is seen by both.
     */
    @Override
    public String realmGet$id() {
        return id;
    }

    @Override
    public void realmSet$id(String value) {
        this.id = value;
    }

    @Override
    public String realmGet$salesPersonCode() {
        return salesPersonCode;
    }

    @Override
    public void realmSet$salesPersonCode(String value) {
        this.salesPersonCode = value;
    }

    @Override
    public String realmGet$positionCode() {
        return positionCode;
    }

    @Override
    public void realmSet$positionCode(String value) {
        this.positionCode = value;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$name(String value) {
        this.name = value;
    }

    @Override
    public String realmGet$registerPhoneNumber() {
        return registerPhoneNumber;
    }

    @Override
    public void realmSet$registerPhoneNumber(String value) {
        this.registerPhoneNumber = value;
    }

    @Override
    public Date realmGet$birthday() {
        return birthday;
    }

    @Override
    public void realmSet$birthday(Date value) {
        this.birthday = value;
    }

    @Override
    public String realmGet$postalCode() {
        return postalCode;
    }

    @Override
    public void realmSet$postalCode(String value) {
        this.postalCode = value;
    }

    @Override
    public String realmGet$prefecture() {
        return prefecture;
    }

    @Override
    public void realmSet$prefecture(String value) {
        this.prefecture = value;
    }

    @Override
    public String realmGet$address1() {
        // Unlike getAddress1, this returns null unchanged.
        return address1;
    }

    @Override
    public void realmSet$address1(String value) {
        this.address1 = value;
    }

    @Override
    public String realmGet$address2() {
        return address2;
    }

    @Override
    public void realmSet$address2(String value) {
        this.address2 = value;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public void realmSet$email(String value) {
        this.email = value;
    }

    @Override
    public String realmGet$phoneNumber() {
        return phoneNumber;
    }

    @Override
    public void realmSet$phoneNumber(String value) {
        this.phoneNumber = value;
    }

    @Override
    public String realmGet$paypalPermissionScope() {
        return paypalPermissionScope;
    }

    @Override
    public void realmSet$paypalPermissionScope(String value) {
        this.paypalPermissionScope = value;
    }

    @Override
    public String realmGet$tradeName() {
        return tradeName;
    }

    @Override
    public void realmSet$tradeName(String value) {
        this.tradeName = value;
    }

    @Override
    public Date realmGet$localUpdateTime() {
        // Reads the private field directly, the same value getLocalUpdateTime returns.
        return localUpdateTime;
    }

    @Override
    public void realmSet$localUpdateTime(Date value) {
        this.localUpdateTime = value;
    }
}
