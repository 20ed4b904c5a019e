/*
 * Shows three on/off switches and keeps each one as a boolean in a private SharedPreferences file
 * named by OtherSettingData. onCreateView attaches a single listener to the switches and then
 * restores the saved values. A switch that is restored to true fires the listener, which saves the
 * value again and updates its label. A saved false leaves the switch unchanged, so no callback
 * runs and the text from the layout stays. Every change is saved right away, and the switch text
 * then shows the new state.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.brilaria.IvyCosmetics4Android.R;

public class OtherSettingFragment extends FragmentBase {

    private Switch mDealingSettingSaleButton;
    private Switch mDealingSettingPurchaseButton;
    private Switch mCancelDataSettingButton;

    //各設定を読込・保存のためのキー情報の作成
    private final String OtherSettingData = "OtherSettingData";
    private final String DealingSetting = "DealingSetting";
    /**
     * Key for the purchase switch; unlike the other keys it is public and static rather than
     * private and final.
     */
    public static String DealingSettingPurchase = "DealingSettingPurchase";
    private final String CancelDataSetting = "CancelDataSetting";
    public static OtherSettingFragment newInstance() {
        return new OtherSettingFragment();
    }

    public OtherSettingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setToolBarTitle("その他設定");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_other_setting, container, false);

        mDealingSettingSaleButton = view.findViewById(R.id.dealing_setting_sale_button);
        mDealingSettingPurchaseButton = view.findViewById(R.id.dealing_setting_purchase_button);
        mCancelDataSettingButton = view.findViewById(R.id.cancel_data_setting_button);
        mDealingSettingSaleButton.setOnCheckedChangeListener(checkedChangeListener);
        mDealingSettingPurchaseButton.setOnCheckedChangeListener(checkedChangeListener);
        mCancelDataSettingButton.setOnCheckedChangeListener(checkedChangeListener);
        SharedPreferences otherSetting = getOtherSetting();
        // A setting that was never saved reads as false.
        mDealingSettingSaleButton.setChecked(otherSetting.getBoolean(DealingSetting,false));
        mDealingSettingPurchaseButton.setChecked(otherSetting.getBoolean(DealingSettingPurchase,false));
        mCancelDataSettingButton.setChecked(otherSetting.getBoolean(CancelDataSetting,false));
        return view;
    }

    /**
     * One listener serves all three switches and picks the preference key by view id; any other id
     * is ignored.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            switch (compoundButton.getId()){
                case R.id.dealing_setting_sale_button:
                    //下代、上代の設定の項目を保存
                    saveOtherSetting(DealingSetting,b);
                    break;

                case R.id.dealing_setting_purchase_button:
                    //下代、上代の設定の項目を保存
                    saveOtherSetting(DealingSettingPurchase,b);
                    break;

                case R.id.cancel_data_setting_button:
                    //キャンセルの表示・非表示の設定の項目を保存
                    saveOtherSetting(CancelDataSetting,b);
                    break;
            }
        }
    };

    public void saveOtherSetting(String settingTarget ,boolean OnOff){
        // apply() writes in the background, and the label is updated right after without waiting
        // for the write.
        SharedPreferences.Editor prefEditor = getOtherSetting().edit();
        prefEditor.putBoolean(settingTarget,OnOff);
        prefEditor.apply();
        dealingSetting(settingTarget,OnOff);
    }

    public SharedPreferences getOtherSetting(){
        // The file is looked up through the activity each time, so this needs the fragment to be
        // attached.
        return getActivity().getSharedPreferences(OtherSettingData, Context.MODE_PRIVATE);
    }

    public void dealingSetting(String settingTarget, boolean isChecked){
        // The keys are compared by identity, so a match needs one of these constant fields, as the
        // listener passes; an equal string built elsewhere would change no label.
        if(settingTarget == DealingSetting){
            if(isChecked){
                // When the switch is checked it shows 上代, and when unchecked it shows 下代; the
                // purchase switch below works the same way.
                mDealingSettingSaleButton.setText("上代 ");
            }else{
                mDealingSettingSaleButton.setText("下代 ");
            }
        }else if(settingTarget == CancelDataSetting){
            if(isChecked){
                mCancelDataSettingButton.setText("表示 ");
            }else{
                mCancelDataSettingButton.setText("非表示 ");
            }
        }else if(settingTarget == DealingSettingPurchase){
            if(isChecked){
                mDealingSettingPurchaseButton.setText("上代 ");
            }else{
                mDealingSettingPurchaseButton.setText("下代 ");
            }
        }
    }
}
