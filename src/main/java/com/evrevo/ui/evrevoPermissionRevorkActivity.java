/*
 * Shows the popup reporting that a backup or restore finished, with a progress indicator, as a
 * dialog fragment over a gray, untitled window. onCreate parses a mode from the intent action, and
 * onResume shows popup 13 only for mode 1. createRevokeView builds that popup's body, choosing
 * backup or restore wording from BackupState.backupFinished. The static instance field and
 * closeActivity let other code finish the latest instance.
 */
package com.evrevo.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evrevo.R;
import com.evrevo.NpsLogger;
import com.evrevo.backup.BackupState;
import com.evrevo.smlModelDefine;

import java.util.Locale;

/**
 * Shows the permission revoke popup (id 13) after a backup or restore.
 */

public class evrevoPermissionRevorkActivity extends Activity implements PermissionPopupHost{

	/**
	 * Parsed from the intent action in onCreate; it stays 0 when the action is empty or missing,
	 * and no popup is shown.
	 */
	public int action = 0;
	/**
	 * Points at the most recently created instance, which closeActivity finishes.
	 */
	public static Activity instance;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		NpsLogger.log(1,"evrevoPermissionRevorkActivity onCreate");

        instance = this;

        // Window features must be requested before any content is set, so this call has to stay
        // ahead of other window setup.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        String actionModeString = this.getIntent().getAction();

        if (!TextUtils.isEmpty(actionModeString)) {
            action = Integer.valueOf(actionModeString);
        }

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.GRAY));

	}
	
	@Override
	protected void onDestroy() {
		NpsLogger.log(1,"evrevoPermissionRevorkActivity onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		NpsLogger.log(1,"evrevoPermissionRevorkActivity onResume");
		super.onResume();

        // Runs on every resume, including a return from another screen, so popup 13 is shown
        // again; showPermissionPopup first removes the earlier one by tag.
        switch (action) {
            case 1:
                showPermissionPopup(13);
                break;
            default:
                break;
        }
	}

    public View createRevokeView(int id){

        View popup = LayoutInflater.from(this).inflate(R.layout.permission_dialog, null);

        TextView permission_main_message = (TextView) popup.findViewById(R.id.permission_main_message);
        // The second message uses a different view id from the one the access popups fill in the
        // same layout.
        TextView permission_second_message = (TextView) popup.findViewById(R.id.permission_second_message_revork);

        RelativeLayout relativeLayout_progressbar = (RelativeLayout) popup.findViewById(R.id.RelativeLayout_progressbar);
        ProgressBar progressbar = (ProgressBar) popup.findViewById(R.id.progressbar);

        // Other ids return the inflated layout with no text set and the progress section as the
        // layout defines it.
        if(id == 13) {

            relativeLayout_progressbar.setVisibility(RelativeLayout.VISIBLE);

            // When backupFinished is set, the backup wording is used, otherwise the restore
            // wording. Each has a variant for the one sales code compared here, and other codes
            // get text formatted with the smart_switch_name string.
            if(BackupState.backupFinished != false) {
                permission_main_message.setText(R.string.Backup_Complete_Header);
                permission_second_message.setText("VZW".equals((smlModelDefine.getSalesCode())) ? getString(R.string.BackupPopup_TextView_Revoke_vwz) : String.format(Locale.getDefault(), getString(R.string.BackupPopup_TextView_Revoke), getString(R.string.smart_switch_name)));

            } else {
                permission_main_message.setText(R.string.Restore_Complete_Header);
                permission_second_message.setText("VZW".equals((smlModelDefine.getSalesCode())) ? getString(R.string.RestorePopup_TextView_Revoke_vwz) : String.format(Locale.getDefault(), getString(R.string.RestorePopup_TextView_Revoke), getString(R.string.smart_switch_name)));

            }
            progressbar.setVisibility(ProgressBar.VISIBLE);
        }

        return popup;
    }

    /**
     * Does nothing if no instance has been created.
     */
    public static void closeActivity(){

        NpsLogger.log(1,"smlCloseActivity");

        if(instance != null){
            instance.finish();
        }
    }

    /**
     * Only id 13 is handled, and an earlier fragment with the same tag is removed in the same
     * transaction so the popup is not shown twice.
     */
    private void showPermissionPopup(int id){

        NpsLogger.log(1, "showPermissonPopup : " + id);

        try {
            FragmentTransaction ft = getFragmentManager().beginTransaction();

            if ( id == 13) {
                Fragment prev = getFragmentManager().findFragmentByTag("SML_UI_PERMISSION_REVORK");
                if (prev != null) {
                    ft.remove(prev);
                }
                ft.addToBackStack(null);
                DialogFragment newFragment = PermissionRevokeDialogFragment.newInstance(13);

                // show adds the fragment under the tag and commits ft.
                newFragment.show(ft, "SML_UI_PERMISSION_REVORK");

            }
        } catch(Exception e){
            // Any exception while showing the popup finishes this activity.
            e.printStackTrace();
            finish();
        }
    }
}
