/*
 * Adapter that shows one row per permission string, with the label and the group icon looked up
 * through BackupState and the PackageManager. Rows are recycled through convertView, so every
 * bound field is set again on each call.
 */
package com.evrevo.ui;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevo.R;
import com.evrevo.backup.BackupState;

import java.util.ArrayList;

class PermissionListAdapter extends ArrayAdapter{

    private LayoutInflater inflater;
    private int layoutRes;
    private Context context;

    /**
     * The layout resource is kept for inflating rows and must contain the permission_textview and
     * permission_image views.
     */
    public PermissionListAdapter(Context context, int  listItemLayoutResId, ArrayList permissionGroups) {
        super(context, listItemLayoutResId, permissionGroups);
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        layoutRes = listItemLayoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Items are cast to String, so every element of the list passed in has to be a permission
        // name.
        String permission = (String) getItem(position);

        if(convertView== null){
            convertView = inflater.inflate(layoutRes, null);
        }

        TextView text = (TextView) convertView.findViewById(R.id.permission_textview);
        ImageView image = (ImageView) convertView.findViewById(R.id.permission_image);

        text.setText(BackupState.getPermissionLabel(permission));
        // Clearing the image first keeps a recycled row from showing the previous permission's
        // icon when no group icon is found below.
        image.setImageDrawable(null);

        PackageManager pm = context.getPackageManager();
        if(pm != null){
            // Any failure while looking up the group or loading its icon is printed, and the image
            // stays empty.
            try {
                // Flag 0 asks for no extra metadata, and a group name the system does not know
                // makes this call throw NameNotFoundException.
                PermissionGroupInfo groupInfo = pm.getPermissionGroupInfo(
                        BackupState.getPermissionGroup(permission), 0);
                if(groupInfo != null) {
                    Drawable d = groupInfo.loadIcon(pm);
                    d.setTint(getContext().getResources().getColor(R.color.ImageviewColor));
                    image.setImageDrawable(d);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        return convertView;
    }

}
