/*
 * Defines a tracing hook: implementers get one onEvent call for each login-flow step, tagged with
 * a LoginEvent constant and free-form extra text. The constants mark the start and end of each
 * login channel (email, Facebook, Google, guest, auto), plus view, back-click and registration
 * steps.
 */
package com.ct.nhld.listener;

public interface LoginEventTraceListener {
    /**
     * This nested enum is implicitly static, and its declaration order fixes ordinal(), so
     * inserting or reordering constants changes any stored ordinals.
     */
    enum LoginEvent {
        LOGIN_START,
        FIRST_LOGIN_START,
        FIRST_LOGIN_START_STEP1,
        FIRST_LOGIN_START_STEP2,
        FIRST_LOGIN_START_STEP3,
        FIRST_LOGIN_START_STEP4,
        FREE_LOGIN_START,
        SHOW_LOGIN_VIEW,
        FIRST_SHOW_LOGIN_VIEW,
        CLICK_VIEW_BACK,
        LOGIN_END_WITH_CANCEL,
        LOGIN_END_WITH_SUCCESS,
        LOGIN_END_WITH_FAILED,
        REGISTER_START,
        REGISTER_FAILED,
        REGISTER_SUCCESS,
        EMAIL_LOGIN_START,
        EMAIL_LOGIN_END_WITH_FAILED,
        EMAIL_LOGIN_END_WITH_SUCCESS,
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
        GUEST_LOGIN_END_WITH_SUCCESS,
        AUTO_LOGIN_START,
        AUTO_LOGIN_FAILED,
        AUTO_LOGIN_SUCCESS
    }

    /**
     * This interface does not fix what extra holds, so each caller decides its content.
     */
    void onEvent(LoginEvent event, String extra);
}
