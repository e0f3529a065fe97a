/*
 * Defines a tracing hook for the account-switch flow: each step is reported through onEvent with a
 * constant and extra text. It includes reset-password events that the login trace lacks.
 */
package com.ct.nhld.listener;

public interface SwitchAccountEventTraceListener {

    /**
     * Its constants have the same names as LoginEventTraceListener.LoginEvent, but it is a
     * separate type, so values cannot be passed between the two hooks.
     */
    enum LoginEvent {
        CLICK_SWITCH,
        SHOW_LOGIN_VIEW,
        CLICK_VIEW_BACK,
        SWITCH_END_WITH_CANCEL,
        SWITCH_END_WITH_SUCCESS,
        SWITCH_END_WITH_FAILED,
        EMAIL_LOGIN_START,
        EMAIL_LOGIN_END_WITH_FAILED,
        EMAIL_LOGIN_END_WITH_SUCCESS,
        RESET_PASSWORD_START,
        RESET_PASSWORD_END_WITH_FAILED,
        RESET_PASSWORD_END_WITH_SUCCESS,
        FACEBOOK_LOGIN_START,
        FACEBOOK_LOGIN_END_WITH_CANCEL,
        FACEBOOK_LOGIN_END_WITH_FAILED,
        FACEBOOK_LOGIN_END_WITH_SUCCESS,
        FACEBOOK_LOGIN_VERIFY_START,
        FACEBOOK_LOGIN_VERIFY_FAILED,
        FACEBOOK_LOGIN_VERIFY_SUCCESS,
        GOOGLE_LOGIN_START,
        GOOGLE_LOGIN_END_WITH_CANCEL,
        GOOGLE_LOGIN_END_WITH_FAILED,
        GOOGLE_LOGIN_END_WITH_SUCCESS,
        GOOGLE_LOGIN_VERIFY_START,
        GOOGLE_LOGIN_VERIFY_FAILED,
        GOOGLE_LOGIN_VERIFY_SUCCESS,
        GUEST_LOGIN_START,
        GUEST_LOGIN_END_WITH_FAILED,
        GUEST_LOGIN_END_WITH_SUCCESS
    }

    /**
     * Callers choose what extra carries, since this interface does not constrain it.
     */
    void onEvent(LoginEvent event, String extra);
}
