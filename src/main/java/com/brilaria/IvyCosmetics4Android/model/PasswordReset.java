package com.brilaria.IvyCosmetics4Android.model;

import com.google.gson.annotations.SerializedName;

/**
 * パスワードリセットのモデルクラスです.
 */
public class PasswordReset {
    /** 会員名 */
    @SerializedName("member_name")
    public String memberName;
    /** 会員電話番号 */
    @SerializedName("member_phone_number")
    public String memberPhoneNumber;
    /** 主担当者コード */
    @SerializedName("sales_person_code")
    public String salesPersonCode;
}
