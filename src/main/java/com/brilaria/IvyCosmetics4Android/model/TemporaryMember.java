package com.brilaria.IvyCosmetics4Android.model;

import com.google.gson.annotations.SerializedName;

/**
 * 仮会員登録のモデルクラスです.
 */
public class TemporaryMember {
    /** 販売員コード */
    @SerializedName("sales_person_code")
    public String salesPersonCode;
    /** 会員名 */
    @SerializedName("member_name")
    public String memberName;
    /** 登録用電話番号 */
    @SerializedName("member_phone_number")
    public String phoneNumber;
    /** 役職コード */
    @SerializedName("member_position_code")
    public String memberPositionCode;
}
