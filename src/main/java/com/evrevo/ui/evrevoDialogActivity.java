/*
 * Hosts the backup and restore permission popups as dialog fragments. onCreate reads a mode from
 * the launching intent's action string. Every onResume picks a popup id from that mode, the shared
 * BackupState.permissionList and smlNpsService.transferCancelled, then shows it under a fixed tag.
 * createDialogView builds the popup body for an id, filling its messages and a list with one
 * permission per group. The static activity field and closeActivity let other code finish the
 * latest instance, and onDestroy clears the shared list unless the screen is being recreated.
 */
package com.evrevo.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrevo.R;
import com.evrevo.NpsLogger;
import com.evrevo.backup.BackupState;
import com.evrevo.smlModelDefine;
import com.evrevo.smlNpsService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;

/**
 * Shows the permission popups for backup and restore.
 * Popup ids: 10 allow access, 11 install app, 12 both.
 */

public class evrevoDialogActivity extends Activity implements PermissionPopupHost {

	/**
	 * Set to each new instance in onCreate, so closeActivity finishes whichever instance was
	 * created last.
	 */
	public static Activity activity = null;
	/**
	 * Mode parsed from the intent action; it stays 0 when the action is empty or missing, and
	 * onResume then shows nothing.
	 */
	public int action = 0;
	
	public static String allowLabel = "Allow";
	public static String denyLabel = "Deny";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		activity = this;
		
		String actionModeString = this.getIntent().getAction();
		if (!TextUtils.isEmpty(actionModeString)) {
			action = Integer.valueOf(actionModeString);
		}
	}
	
	@Override
	protected void onDestroy() {
		NpsLogger.log(1,"evrevoUserAgreementActivity onDestroy");
		// The permission list is static and shared, so clearing it here empties it for every later
		// popup. A screen recreated for a configuration change, such as a rotation, still needs it.
		if (!isChangingConfigurations()) {
			BackupState.permissionList.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		NpsLogger.log(1,"evrevoUserAgreementActivity onResume");
		super.onResume();

		// For mode 3, a non-empty list with transferCancelled set gives popup 12. Non-empty
		// without it gives 10, empty with it gives 11, and empty without it shows nothing. Mode 2
		// always shows 10.
		switch (action) {
		case 2: // backup
			showPermissionPopup(10);
			break;
		case 3: // restore
			if (BackupState.permissionList.size() > 0) {
				if(smlNpsService.transferCancelled != false){
					showPermissionPopup(12);
				} else {
					showPermissionPopup(10);
				}

			} else if(smlNpsService.transferCancelled != false) {
				showPermissionPopup(11);
			}
			break;
		default:
			break;
		}
	}

	public View createDialogView(int id) {

		// Inflated without a parent; the returned view is not attached to anything here.
		View popup = LayoutInflater.from(this).inflate(R.layout.permission_dialog, null);

		TextView permission_main_message = (TextView) popup.findViewById(R.id.permission_main_message);
		TextView permission_second_message = (TextView) popup.findViewById(R.id.permission_second_message);

		RelativeLayout permission_listview = (RelativeLayout) popup.findViewById(R.id.permission_listview);

		// Ids other than 10, 11 and 12 leave both messages as the layout defines them.
		if (id == 10) {

			permission_main_message.setText(R.string.Popup_Title);
			// For id 10 the second message follows the mode, and a mode other than 2 or 3 leaves
			// it unset. The one sales code compared here gets its own text, while other codes get
			// a text formatted with the smart_switch_name string.
			if (action == 2) {
				permission_second_message.setText("VZW".equals((smlModelDefine.getSalesCode())) ? getString(R.string.Popup_TextView_Backup_vzw) : String.format(Locale.getDefault(), getString(R.string.Popup_TextView_Backup), getString(R.string.smart_switch_name)));
			} else if (action == 3) {
				permission_second_message.setText("VZW".equals((smlModelDefine.getSalesCode())) ? getString(R.string.Popup_TextView_Restore_vwz) : String.format(Locale.getDefault(), getString(R.string.Popup_TextView_Restore), getString(R.string.smart_switch_name)));
			}
		} else if (id == 12) {

			permission_main_message.setText(R.string.Poup_Title_Both_Need);
			permission_second_message.setText("VZW".equals((smlModelDefine.getSalesCode())) ? getString(R.string.Popup_TextView_Restore_Both_Need_vwz) : String.format(Locale.getDefault(), getString(R.string.Popup_TextView_Restore_Both_Need), getString(R.string.smart_switch_name)));

		} else if (id == 11) {

			permission_main_message.setText(R.string.Poup_Title_AppInstall);
			// Unlike ids 10 and 12, the install text has no sales-code variant.
			permission_second_message.setText(String.format(Locale.getDefault(),getString(R.string.Popup_TextView_AppInstall),getString(R.string.smart_switch_name)));

		}

		if (BackupState.permissionList.size() > 0) {

			HashSet<String> checked = new HashSet<String>(); // To avoid redundant permission
			ArrayList<String> uniquePermissionList = new  ArrayList<String>();

			for(int i = 0 ; i < BackupState.permissionList.size(); i++){
				// add returns false for a group already seen, so only the first permission of each
				// group is kept, in list order. For example, A and B in one group and C in another
				// give A, C.
				if(checked.add(BackupState.getPermissionGroup(BackupState.permissionList.get(i)))){
					uniquePermissionList.add(BackupState.permissionList.get(i));
				}
			}

			// The list section is made visible whenever the list is non-empty, even when the
			// adapter below is skipped because the service context is null.
			permission_listview.setVisibility(View.VISIBLE);

			ListView listview = (ListView) popup.findViewById(R.id.listview);

			if (smlNpsService.appContext != null) {
				listview.setAdapter(new PermissionListAdapter(smlNpsService.appContext, R.layout.listviewitem, uniquePermissionList));
			}
		}

		return popup;
	}

	/**
	 * Static, so code without a reference to the screen can end it; it does nothing if no instance
	 * was ever created.
	 */
	public static void closeActivity(){

		NpsLogger.log(1,"smlCloseActivity");

		if(activity != null){
			activity.finish();
		}

	}
	/**
	 * Each id has its own fragment tag, and an existing fragment with that tag is removed in the
	 * same transaction, so a repeated onResume replaces the popup rather than stacking it. Ids
	 * other than 10, 11 and 12 add nothing.
	 */
	private void showPermissionPopup(int id){

		NpsLogger.log(1, "showPermissonPopup : " + id);

		try{
			FragmentTransaction ft = getFragmentManager().beginTransaction();

			if ( id == 10) {
				Fragment prev = getFragmentManager().findFragmentByTag("SML_UI_ALLOW_ACCESS");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				DialogFragment newFragment = PermissionDialogFragment.newInstance(10);

				// show adds the fragment under the tag and commits ft, so no separate commit is
				// needed.
				newFragment.show(ft, "SML_UI_ALLOW_ACCESS");

			} else if ( id == 11) {
				Fragment prev = getFragmentManager().findFragmentByTag("SML_UI_INSTALL_APP");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				DialogFragment newFragment = PermissionDialogFragment.newInstance(11);

				newFragment.show(ft, "SML_UI_INSTALL_APP");

			} else if ( id == 12) {

				Fragment prev = getFragmentManager().findFragmentByTag("SML_UI_INSTALL_APP_AND_ALLOW_ACCESS");
				if (prev != null) {
					ft.remove(prev);
				}
				ft.addToBackStack(null);
				DialogFragment newFragment = PermissionDialogFragment.newInstance(12);

				newFragment.show(ft, "SML_UI_INSTALL_APP_AND_ALLOW_ACCESS");

			}
		} catch(Exception e){
			// Any exception while showing the popup finishes this activity.
			e.printStackTrace();
			finish();
		}

	}
}
