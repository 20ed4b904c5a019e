/*
 * Shows a customer registration list through CustomerRegisterRecyclerViewAdapter, with this
 * fragment as its listener. When the adapter reports a register tap, the customer is checked and
 * then returned to the calling activity under ARGUS_RESULT_CUSTOMER with RESULT_CODE, and the
 * activity finishes.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.adapter.CustomerRegisterRecyclerViewAdapter;
import com.brilaria.IvyCosmetics4Android.model.Customer;

public class CustomerRegisterRecyclerViewFragment
        extends SubRootFragment
        implements CustomerRegisterRecyclerViewAdapter.CustomerRegisterRecyclerViewAdapterListener {
    public static final String ARGUS_RESULT_CUSTOMER = "ARGUS_RESULT_CUSTOMER_ID";
    public static final int RESULT_CODE = 1041;

    private RecyclerView mRegisterCustomerListView;
    private CustomerRegisterRecyclerViewAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_register_customer_recycler_view, container, false);

        mRegisterCustomerListView = (RecyclerView)v.findViewById(R.id.register_customer_list_view);
        mRegisterCustomerListView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new CustomerRegisterRecyclerViewAdapter(this);


        mRegisterCustomerListView.setAdapter(mAdapter);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows the toolbar logo again on every resume.
        showToolbarLogo();
    }

    @Override
    public void onRegisterCustomerButtonClick(Customer customer) {
        // Rejects a customer whose reading is filled but whose name is empty; for example, reading
        // "x" with name "" shows an alert and returns nothing, while both empty passes.
        if(!customer.getNameRuby().isEmpty() && customer.getName().isEmpty()){
            showAlert("入力エラー","姓名を入力して下さい。");
            return;
        }
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // The whole Customer goes into the bundle, so Customer must be Serializable.
        bundle.putSerializable(ARGUS_RESULT_CUSTOMER,(customer));
        intent.putExtras(bundle);
        getActivity().setResult(RESULT_CODE, intent);
        getActivity().finish();
    }
}
