package com.evrevo.ui;

/**
 * A mutable holder shared through a static field and sent as the service message object.
 */
public class AuthState {
	private int attempts = 0;
    private String password = "";
    private boolean confirmed = false;

    public int getAttempts() {
        return attempts;
    }

    public void setAttempts(int attempts) {
        this.attempts = attempts;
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
