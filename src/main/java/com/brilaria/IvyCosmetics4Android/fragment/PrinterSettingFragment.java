/*
 * Lists the printers found by a search that runs on a background thread each time the screen
 * resumes. Results come back to the main thread through a Handler and fill a ListView with model
 * names. Tapping a row saves the matching Printer through the printer manager and closes the
 * hosting activity. mPrinters is shared between the search thread, the UI callback and
 * onItemClick.
 */
package com.brilaria.IvyCosmetics4Android.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brilaria.IvyCosmetics4Android.R;
import com.brilaria.IvyCosmetics4Android.printer.Printer;

import java.util.ArrayList;
import java.util.List;

public class PrinterSettingFragment extends FragmentBase implements AdapterView.OnItemClickListener{


	public static PrinterSettingFragment newInstance(){
		PrinterSettingFragment fragment = new PrinterSettingFragment();
		return fragment;
	}

	//view
	private ListView mPrinterNameListView;

	//params
	private List<Printer> mPrinters;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The toolbar title is set once at creation, not on every resume.
		setToolBarTitle("プリンター設定");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_printer_setting, container, false);
		mPrinterNameListView = (ListView) view.findViewById(R.id.listView_printers);
		mPrinterNameListView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The loading dialog stays up until the posted runnable runs, which happens whether or not
		// the search found printers.
		showLoadingDialog();
		// A new list is built on every resume, so returning to the screen does not append
		// duplicate names to an old list.
		final ArrayList<String> printerNameArrayList = new ArrayList<>();

		// The Handler is bound to the main looper so the result handling runs on the UI thread and
		// can touch views.
		final Handler handler = new Handler(Looper.getMainLooper());

		new Thread(new Runnable() {
			@Override
			public void run() {
				// The search runs off the main thread, and mPrinters is assigned before the post,
				// so the UI runnable sees the result.
				mPrinters = getDataManager().getPrinterManager().SearchPrinter();
				handler.post(new Runnable() {
					@Override
					public void run() {
						hideLoadingDialog();
						// The user may have left the screen while the search ran.
						if (!isAdded()) {
							return;
						}
						// Names are added in the same order as mPrinters, so list position n maps
						// to mPrinters.get(n) in onItemClick.
						if(mPrinters.size() > 0){
							for (int printerCount = 0; printerCount < mPrinters.size(); printerCount++) {
								printerNameArrayList.add(mPrinters.get(printerCount).getmModelName());
							}
							ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, printerNameArrayList);
							mPrinterNameListView.setAdapter(mArrayAdapter);
						}else{
							showAlert("プリンター検索","プリンターが見つかりませんでした。");
						}

					}
				});
			}
		}).start();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		ListView listView = (ListView) parent;

		// The position indexes mPrinters directly, relying on the adapter having been built from
		// it in the same order.
		getDataManager().getPrinterManager().savePrinter(mPrinters.get(position));

		// Finishing the activity returns to the previous screen once the choice is saved.
		getActivity().finish();
	}
}
