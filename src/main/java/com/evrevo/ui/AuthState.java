/*
 * Mutable holder for one authentication request: an action code, the entered password and a
 * confirmed flag, defaulting to 0, an empty string and false.
 */
package com.evrevo.ui;

public class AuthState {
	private int action = 0;
    private String password = "";
    private boolean confirmed = false;

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    public void setConfirmed(boolean confirmed) {
        this.confirmed = confirmed;
    }
}
