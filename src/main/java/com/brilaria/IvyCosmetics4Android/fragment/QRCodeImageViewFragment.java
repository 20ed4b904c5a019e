/*
 * Shows a QR code for one of two registration form URLs, and opens those URLs or a fixed my-page
 * address in a browser. The segment button picks the form. mSegmentId starts at segment_my, and
 * each radio tap goes through onSegmentChanged to setQRImage, which rebuilds both the URL and the
 * bitmap. onCreate makes the first bitmap before any view exists, so onCreateView only displays
 * it, and later calls push each new bitmap straight to the ImageView.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.brilaria.IvyCosmetics4Android.Application;
import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.common.BitmapUtils;
import com.brilaria.IvyCosmetics4Android.common.SegmentButton;

public class QRCodeImageViewFragment extends FragmentBase {

    private Bitmap _qrcodeImage;
    private ImageView mQrCodeImaegView;
    /**
     * Records the chosen form; the link listener and setQRImage both branch on whether it equals
     * segment_my.
     */
    private int mSegmentId = R.id.segment_my;
    private SegmentButton segmentButton;

    final String URL_MY_PAGE = "https://portal.example/im-web/login";
    final String URL_MY_PAGE_DEV = "http://dev.portal.example/im-web/login";

    public QRCodeImageViewFragment() {
    }

    public static <T extends FragmentBase> QRCodeImageViewFragment newInstance() {
        return new QRCodeImageViewFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolBarTitle("IM新規登録");
        // The view does not exist yet, so mQrCodeImaegView is null and setQRImage only stores the
        // bitmap for onCreateView to show.
        setQRImage(mSegmentId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_qrcode_image_view_dialog, container, false);

        View linkView = view.findViewById(R.id.base_view_link);
        linkView.setOnClickListener(linkViewClickListener);
        View myPageLinkView = view.findViewById(R.id.my_page_link_relative_layout);
        myPageLinkView.setOnClickListener(myPageLinkViewClickListener);

        this.mQrCodeImaegView = view.findViewById(R.id.imageView_QRCode);
        this.mQrCodeImaegView.setImageBitmap(_qrcodeImage);

        segmentButton = view.findViewById(R.id.segment_button);
        // Each child is cast to RadioButton, so the segment layout must contain only RadioButtons.
        for (int i=0; i<segmentButton.getChildCount(); i++) {
            ((RadioButton) segmentButton.getChildAt(i)).setOnClickListener(radioButtonClickingListener);
        }

        return view;
    }

    @Override
    public void onDestroy() {
        // Frees the pixel memory of whichever bitmap _qrcodeImage holds at this point.
        _qrcodeImage.recycle();
        super.onDestroy();
    }

    private void onSegmentChanged(int selectSegmentId) {
        for (int i=0; i<segmentButton.getChildCount(); i++) {
            RadioButton radioButton = ((RadioButton) segmentButton.getChildAt(i));
            // Only the button whose id matches is checked; this loop leaves the others as they
            // are.
            if (radioButton.getId() == selectSegmentId) {
                radioButton.setChecked(true);
            }
        }
        mSegmentId = selectSegmentId;
        setQRImage(mSegmentId);
    }

    // OnClickListener
    private View.OnClickListener linkViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            String loginCode = getDataManager().getLocalDataManager().getCurrentLoginId();
            String url;
            // For segment_my the login id is appended as a query parameter; a login id of A1 gives
            // the form URL plus ?introduce_person_code=A1. The value is not URL-encoded. The other
            // segment uses the introducer form URL with no parameters.
            if (mSegmentId == R.id.segment_my) { // マイIM新規登録フォーム
                url = Application.getImRegisterFormUrl();
                url += "?" + "introduce_person_code=" + loginCode;
            } else {
                url = Application.getIntroducerFormUrl(); // 販売員紹介フォーム
            }

            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // ActivityNotFoundException is thrown when no installed app handles ACTION_VIEW for
            // the URI.
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can open the link; stay on this screen.
            }
        }
    };

    private View.OnClickListener myPageLinkViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // This link always opens the fixed URL_MY_PAGE constant, whichever segment is
            // selected.
            Uri uri = Uri.parse(URL_MY_PAGE);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app can open the link; stay on this screen.
            }
        }
    };

    private View.OnClickListener radioButtonClickingListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            onSegmentChanged(view.getId());
        }
    };

    private void setQRImage(int segmentId){
        String loginCode = getDataManager().getLocalDataManager().getCurrentLoginId();
        String url;
        if (segmentId == R.id.segment_my ) { // マイIM新規登録フォーム
            url = Application.getImRegisterFormUrl();
            url += "?" + "introduce_person_code=" + loginCode;
        } else { // 販売員紹介フォーム
            url = Application.getIntroducerFormUrl();
        }
        // URLからQRコードを生成
        Point point = new Point();
        this.getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        // The QR size comes from the qrcode_image_size dimension, and the cast truncates the pixel
        // value from getDimension to an int.
        _qrcodeImage = BitmapUtils.generateQR(url, (int)getResources().getDimension(R.dimen.qrcode_image_size));
        if (mQrCodeImaegView != null) {
            mQrCodeImaegView.setImageBitmap(_qrcodeImage);
        }
    }
}
