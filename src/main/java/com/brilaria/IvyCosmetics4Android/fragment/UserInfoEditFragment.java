/*
 * Shows the signed-in member's profile as an editable list and saves each change through the data
 * manager. In onCreate, and again on every resume, the member is copied out of the local Realm
 * into a detached object, and a fresh list adapter is built from it. Tapping a row records which
 * UserInfo entry is being edited and pushes a PersonInfoEditFragment set up with the matching
 * input style and current value. When that editor reports back in onEndEditing, the same entry
 * validates the input, applies it to the detached member and registers it, then the editor is
 * popped. The PayPal row instead checks for an email, logs in again with stored credentials, asks
 * for consent in a dialog, and on the positive button fetches a permission URI to open in a web
 * view.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.RecyclerViewItemClickListener;
import com.brilaria.IvyCosmetics4Android.activity.ActivityBase;
import com.brilaria.IvyCosmetics4Android.activity.SubActivity;
import com.brilaria.IvyCosmetics4Android.adapter.UserInfoEditListAdapter;
import com.brilaria.IvyCosmetics4Android.common.StringUtils;
import com.brilaria.IvyCosmetics4Android.condition.LoginCondition;
import com.brilaria.IvyCosmetics4Android.model.DataManager;
import com.brilaria.IvyCosmetics4Android.model.LocalDataManager;
import com.brilaria.IvyCosmetics4Android.model.Member;
import com.brilaria.IvyCosmetics4Android.model.PersonAddress;
import com.brilaria.IvyCosmetics4Android.result.LoginResult;
import com.brilaria.IvyCosmetics4Android.result.Result;

import io.realm.Realm;

/**
 * Plays three roles: item-click target for the list adapter, result listener for the pushed
 * PersonInfoEditFragment, and button listener for the PayPal consent dialog.
 */
public class UserInfoEditFragment extends SubRootFragment implements
        RecyclerViewItemClickListener,
        PersonInfoEditFragment.PersonInfoEditFragmentListener,
        PopupAlertDialogFragment.PopupAlertDialogButtonClickListener {

    private RecyclerView mUserInfoListView;
    private UserInfoEditListAdapter mUserInfoEditListAdapter;
    /**
     * Unmanaged copy made by copyFromRealm, so the setters called in onEndEditing change only this
     * object until registerMember sends it.
     */
    private Member mMember;

    public static final int REQUEST_CODE = 9000;
    /**
     * Data manager completion callbacks are re-posted through this handler so that hiding dialogs
     * and fragment navigation run on the main thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public UserInfoEditFragment() {
        // Required empty public constructor
    }

    public static UserInfoEditFragment newInstance() {
        UserInfoEditFragment fragment = new UserInfoEditFragment();
        return fragment;
    }

    @Override
    public String getToolBarTitle(ActivityBase activity) {
        // Falls back to an empty title if the member has not been loaded yet.
        return mMember != null ? mMember.getName() : "";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The member must be loaded here, before onCreateView builds the adapter from it.
        setCurrentMember();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_user_info, container, false);
        mUserInfoListView = rootView.findViewById(R.id.listView_user_info);
        mUserInfoListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The adapter gets this fragment as its click listener, so row taps arrive in onItemClick.
        mUserInfoEditListAdapter = new UserInfoEditListAdapter(this, mMember);
        mUserInfoListView.setAdapter(mUserInfoEditListAdapter);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the member and rebuilds the adapter so that values saved in an editor show up on
        // return; the toolbar title is refreshed from the reloaded name.
        updateMemberInfoList();
        ((SubActivity) getActivity()).setToolbarTitle(mMember.getName());
    }

    // 編集セルのタップイベントから遷移
    private UserInfoEditListAdapter.UserInfo mEditingUserInfo;

    @Override
    public void onItemClick(int itemPosition) {
        PersonInfoEditFragment.EditItemViewType viewType = PersonInfoEditFragment.EditItemViewType.Common;
        // Maps the tapped list position to its UserInfo entry and keeps it in a field, because
        // onEndEditing later validates and stores the input through this same entry.
        mEditingUserInfo = UserInfoEditListAdapter.UserInfo.findRaw(itemPosition);
        boolean enable = false;
        // Each editable case picks an EditItemViewType constant, sets its detail field types and
        // pre-fills the current value; enable decides whether an editor is pushed after the
        // switch.
        switch (mEditingUserInfo) {
            case メンバー屋号:
            case メンバー氏名:
            case 電話:
                enable = true;
                viewType = PersonInfoEditFragment.EditItemViewType.Common;
                // A single text field, pre-filled with the entry's current string value for this
                // member.
                viewType.setDetailItemViewType(new PersonInfoEditFragment.EditItemViewType.DetailItemViewType[]{PersonInfoEditFragment.EditItemViewType.DetailItemViewType.テキストフィールド});
                viewType.itemStringValue = mEditingUserInfo.getInfo(mMember);
                break;
            case メール:
                enable = true;
                viewType = PersonInfoEditFragment.EditItemViewType.Common;
                viewType.setDetailItemViewType(new PersonInfoEditFragment.EditItemViewType.DetailItemViewType[]{PersonInfoEditFragment.EditItemViewType.DetailItemViewType.テキストフィールド});
                viewType.itemStringValue = mEditingUserInfo.getInfo(mMember);
                break;
            case ポジション:
                enable = true;
                // Position is chosen from a drop-down instead of typed.
                viewType = PersonInfoEditFragment.EditItemViewType.DropDown;
                viewType.setDetailItemViewType(new PersonInfoEditFragment.EditItemViewType.DetailItemViewType[]{PersonInfoEditFragment.EditItemViewType.DetailItemViewType.ポジション});
                viewType.itemStringValue = mEditingUserInfo.getInfo(mMember);
                break;
            case 生年月日:
                enable = true;
                viewType = PersonInfoEditFragment.EditItemViewType.DatePicker;
                viewType.setDetailItemViewType(new PersonInfoEditFragment.EditItemViewType.DetailItemViewType[]{PersonInfoEditFragment.EditItemViewType.DetailItemViewType.誕生日});
                // The date picker is seeded with the stored birthday date itself, not its string
                // form.
                viewType.itemDateValue = mMember.getBirthday();
                break;
            case 住所:
                enable = true;
                viewType = PersonInfoEditFragment.EditItemViewType.Address;
                viewType.setDetailItemViewType(new PersonInfoEditFragment.EditItemViewType.DetailItemViewType[]{PersonInfoEditFragment.EditItemViewType.DetailItemViewType.郵便番号, PersonInfoEditFragment.EditItemViewType.DetailItemViewType.都道府県, PersonInfoEditFragment.EditItemViewType.DetailItemViewType.市区町村, PersonInfoEditFragment.EditItemViewType.DetailItemViewType.建物部屋});
                // The stored address is split into two postal code halves, prefecture and two
                // address lines, and handed to the Address editor as one PersonAddress.
                PersonAddress address = new PersonAddress();
                address.postcalCode_1 = mMember.getPrefixPostalCode();
                address.postcalCode_2 = mMember.getSubfixPostalCode();
                address.prefecture = mMember.getPrefecture();
                address.address_1 = mMember.getAddress1();
                address.address_2 = mMember.getAddress2();
                viewType.itemAddressValue = address;
                break;
            // enable stays false here, so tapping the 販売員コード row opens nothing.
            case 販売員コード:
                break;
            case PayPal認証:
                // Starts the PayPal flow and returns early, so no editor is pushed.
                authPaypalAccount();
                return;
            case プライバシーポリシー:
                // ブラウザー起動
                String url = "https://www.company.example/privacy.html";
                Uri uri = Uri.parse(url);
                // Opens the page with ACTION_VIEW in whichever external app handles the URI.
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // No app can open the link; stay on this screen.
                }
                return;
            default:
                // Any other entry opens the editor with the Common type set at the top, without
                // choosing detail types or a value here.
                enable = true;
                break;
        }

        if (enable) {
            // This fragment is passed as the listener, so the editor's result comes back to
            // onEndEditing.
            PersonInfoEditFragment fragment = PersonInfoEditFragment.newInstance(mEditingUserInfo.toString(), viewType, this);
            pushFragment(fragment);
        }
    }

    //Paypal認証
    private void authPaypalAccount() {

        // Without a registered email, only the explanatory dialog is shown and no login is
        // attempted.
        if (StringUtils.isEmpty(mMember.getEmail())) {
            showNeedEmailForPayPalAuthDialog();

        } else {
            // 認証処理に入る
            showLoadingDialog();
            // Logs in again with the stored credentials to confirm the session before asking for
            // consent. On success the consent dialog appears, and its buttons lead to
            // onAlertButtonClick; on failure a session error alert asks the user to log out and
            // back in.
            getDataManager().login(getLoginCondition(), new DataManager.OnCompleteListener<LoginResult>(this) {
                @Override
                public void onComplete(boolean result, LoginResult model, Throwable error) {
                    hideLoadingDialog();
                    if (result) {
                        showLinkEmailDialog();
                    } else {
                        showAlert("セッションエラー", "ログアウトして再ログインを行ってください。");
                    }
                }
            });
        }
    }

    public void showLinkEmailDialog() {
        // This fragment is passed as the button listener, so pressing the positive button
        // continues the flow in onAlertButtonClick.
        PopupAlertDialogFragment dialog = PopupAlertDialogFragment.newInstance(
                "PayPal認証",
                "PayPalのアカウントをこのアプリと連携させます。\n\n" +
                        "PayPal決済を行うには「一部の個人設定情報へのアクセス」に許可、同意していただく必要がございます。",
                this
        );
        dialog.show(getActivity().getSupportFragmentManager());
    }

    public void showNeedEmailForPayPalAuthDialog() {
        // No listener is given, so this dialog only informs and leads nowhere.
        PopupAlertDialogFragment dialog = PopupAlertDialogFragment.newInstance(
                "PayPal認証",
                "PayPal認証には、メールアドレスの登録が必要です！"
        );
        dialog.show(getActivity().getSupportFragmentManager());
    }

    public LoginCondition getLoginCondition() {
        // The login ID and password come from what the local data manager stored for the current
        // login.
        LocalDataManager localDataManager = getDataManager().getLocalDataManager();
        final LoginCondition condition = new LoginCondition();
        condition.loginId = localDataManager.getCurrentLoginId();
        condition.password = localDataManager.getCurrentLoginPassword();
        return condition;
    }

    private void updateMemberInfoList() {
        setCurrentMember();
        // A new adapter is built from the freshly copied member instead of updating the old one.
        mUserInfoEditListAdapter = new UserInfoEditListAdapter(this, mMember);
        mUserInfoListView.setAdapter(mUserInfoEditListAdapter);
    }

    private void setCurrentMember() {
        Member current = getDataManager().getLocalDataManager().getCurrentMember();
        // The member is copied before the Realm is closed, and the finally block closes the Realm
        // even if the copy throws; mMember stays usable afterwards because the copy is unmanaged.
        Realm realm = getDataManager().getLocalDataManager().currentRealm();
        try {
            mMember = realm.copyFromRealm(current);
        } finally {
            realm.close();
        }
    }

    // 編集完了検知
    @Override
    public <T> void onEndEditing(T input, final PersonInfoEditFragment.ValidateCompletion completion, final Fragment sender) {
        // validation check
        String validateError = mEditingUserInfo.validateInput(input);
        // A validation message goes back to the editor through completion and the member is left
        // unchanged; with a null completion the message is dropped.
        if (validateError != null) {
            if (completion != null) {
                completion.validate(validateError);
            }
            return;
        }
        mEditingUserInfo.setInfo(mMember, input);

        // The name may have just changed, so the title is refreshed before saving.
        setToolBarTitle(mMember.getName());

        showLoadingDialog();


        // The registration result is not checked: the loading dialog is hidden and the editor is
        // popped whether or not saving succeeded.
        getDataManager().registerMember(mMember, new DataManager.OnCompleteListener(sender) {
            @Override
            public void onComplete(boolean result, Object model, Throwable error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        popFragment();
                    }

                });
            }
        });
    }

    /**
     * Only BUTTON_POSITIVE acts; any other button does nothing here.
     */
    @Override
    public void onAlertButtonClick(int which, int requestCode) {
        // paypal認証
        if (which == Dialog.BUTTON_POSITIVE) {
            // 認証用URI取得
            getDataManager().fetchUriForPaypalPermission(new DataManager.OnCompleteListener<Result>(this) {
                @Override
                public void onComplete(final boolean result, final Result model, Throwable error) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();
                            // On failure an alert is shown. On success the "uri" entry of the
                            // result map is opened in PaypalPermissionWebViewFragment, marked as
                            // sent from a fragment.
                            if (!result) {
                                //　アラートを出す
                                showAlert("PayPal認証失敗",
                                        "PayPalの認証に失敗しました。\n一旦ログアウトをして、再度ログインしてください。");
                            } else {
                                // 認証ページへ
                                PaypalPermissionWebViewFragment fragment = PaypalPermissionWebViewFragment.newInstance(
                                        model.getMap().get("uri").toString(), PaypalPermissionWebViewFragment.Sender.Fragment);
                                pushFragment(fragment);
                            }
                        }
                    });
                }
            });
        }
    }
}
