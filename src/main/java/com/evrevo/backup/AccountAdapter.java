/*
 * Serves an account list to a caller as text replies of the form "status\ncount\n" or
 * "status\nbody\n". getCurrentAccountSize resets the shared static list and stores the account
 * count. loadAccount is then called with 1-based indexes: it fills the list on index 1, describes
 * one account with its type's icon as folded base64 PNG, and clears the list once the last index
 * is reached. The static list and count are shared by every caller, so calls for one listing must
 * not be interleaved with calls for another.
 */
package com.evrevo.backup;

import android.accounts.AccountManager;
import android.accounts.AuthenticatorDescription;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evrevo.NpsLogger;
import com.evrevo.smlNpsService;
import com.evrevo.util.Base64Helper;
import com.evrevo.util.Marker;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class AccountAdapter implements Marker {
    /**
     * Filled only when loadAccount receives index 1, and cleared by getCurrentAccountSize or by
     * loading the index equal to accountCount.
     */
    public static ArrayList accountList = new ArrayList();
    public static int accountCount = 0;

    public static String getCurrentAccountSize() {
        NpsLogger.log(1, "smlGetCurrentAccountSize");
        String strError = "2\n" + String.valueOf(0) + "\n";
        accountList.clear();
        // The list is emptied before counting, so a later loadAccount("1") refills it from the
        // current contact accounts.
        accountCount = ContactDataHelper.getContactAccountCount();
        String strResult = "0\n" + String.valueOf(accountCount) + "\n";
        return strResult;
    }

    public static String loadAccount(String definedName) {
        NpsLogger.log(1, "smlPimAdapterGetAccountLoad");
        String strError = "0\n" + String.valueOf(0) + "\n";
        AccountDocument aDoc = new AccountDocument();
        AccountInfo info = null;
        String strResult = null;
        // definedName is a 1-based index and may have surrounding spaces. Text that is not a
        // number throws NumberFormatException, and a value outside 1 to the list size makes get
        // throw.
        int intName = Integer.valueOf(definedName.trim()).intValue();
        if (0 == intName - 1) {
            ContactDataHelper.getContactAccounts(accountList);
        }
        if (accountList != null) {
            info = (AccountInfo) accountList.get(intName - 1);
            aDoc.account.setAccountName(info.getAccountName());
            aDoc.account.setAccountType(info.getAccountType());
            AuthenticatorDescription[] authTypes = AccountManager.get(smlNpsService.appContext.getApplicationContext())
                    .getAuthenticatorTypes();
            // Every authenticator whose type equals the account type is processed, and the loop
            // does not stop at the first match, so a later match replaces the icon.
            for (AuthenticatorDescription svcType : authTypes) {
                if (svcType.type.equals(aDoc.account.getAccountType())) {
                    StringBuffer sbuffTemp = new StringBuffer();
                    ByteArrayOutputStream output = null;
                    try {
                        Drawable accountIcon = smlNpsService.appContext.createPackageContext(svcType.packageName, 0)
                                .getResources().getDrawable(svcType.iconId);
                        // A BitmapDrawable supplies its bitmap directly; any other drawable kind
                        // is drawn onto a new bitmap.
                        Bitmap bitmap;
                        if (accountIcon instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) accountIcon).getBitmap();
                        } else {
                            // Drawables without an intrinsic size report -1, and createBitmap
                            // rejects sizes below 1, so each side is raised to at least 1.
                            bitmap = Bitmap.createBitmap(Math.max(1, accountIcon.getIntrinsicWidth()),
                                    Math.max(1, accountIcon.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
                            Canvas canvas = new Canvas(bitmap);
                            accountIcon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                            accountIcon.draw(canvas);
                        }
                        output = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
                        byte[] encoded = output.toByteArray();
                        StringBuffer sbuffTemp2 = new StringBuffer(new String(Base64Helper.encodeBase64(encoded)));
                        // the base64 icon is folded into lines of 76 characters
                        for (int i = 0; i < sbuffTemp2.length(); i++) {
                            // Each run of up to 76 characters is preceded by CRLF and a space. For
                            // example, a 100-character string becomes "\r\n " + 76 chars + "\r\n "
                            // + 24 chars, and then a final CRLF is appended.
                            if (i % 76 == 0) {
                                sbuffTemp.append("\r\n ");
                            }
                            sbuffTemp.append(sbuffTemp2.charAt(i));
                        }
                        sbuffTemp.append("\r\n");
                        aDoc.account.setIconData(sbuffTemp.toString());
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    } catch (Resources.NotFoundException e2) {
                        e2.printStackTrace();
                    } finally {
                        if (output != null) {
                            try {
                                output.close();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
            strResult = aDoc.toString();
        }
        // Loading the last index, for example 3 of 3, empties the list, so the next round must
        // start again at index 1.
        if (intName == accountCount && accountList != null) {
            accountList.clear();
        }
        return "0\n" + strResult + "\n";
    }
}
