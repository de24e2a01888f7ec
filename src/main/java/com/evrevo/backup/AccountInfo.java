/*
 * Holds one account's kind, name, type, icon data and package name as plain fields, plus two
 * labels built from the name and the type.
 */
package com.evrevo.backup;

public class AccountInfo {
    private int kind = 0;
    private String accountName = null;
    private String accountType = null;
    private String iconData = null;
    private String packageName = null;

    public String getPackageName() {
        return this.packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAccountName() {
        return this.accountName;
    }

    public void setAccountName(String name) {
        this.accountName = name;
    }

    public String getAccountType() {
        return this.accountType;
    }

    public void setAccountType(String type) {
        this.accountType = type;
    }

    public String getIconData() {
        return this.iconData;
    }

    public void setIconData(String iconData) {
        this.iconData = iconData;
    }

    public int getKind() {
        return this.kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public String getBinFileName() {
        // Name "bob" and type "t" give "bob(t).bin". A null field is written as the text "null".
        return this.accountName + "(" + this.accountType + ")" + ".bin";
    }

    public String getDisplayName() {
        return this.accountName + "(" + this.accountType + ")";
    }
}
