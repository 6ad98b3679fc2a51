/*
 * Holds user account feature switches, password criteria and a user name prefix. Every member is a
 * plain getter or setter with no checks or links between fields.
 */
package com.renriza.at.occapp.framework.domain.config;

public class UserConfig {

    /**
     * Each boolean flag reads false until set, so an unset login or register option behaves like
     * an explicit false.
     */
    private boolean hasLogin;
    private boolean hasRegisterUser;
    private boolean hasRememberUser;
    private boolean hasResetPassword;
    /**
     * Kept apart from hasResetPassword. No code here ties the two together, so both, either or
     * neither may be true.
     */
    private boolean hasResetPasswordEnhanced;
    private boolean hasChangePassword;
    /**
     * Null until set. Callers must null-check it before reading any criteria.
     */
    private PasswordCriteriaConfig passwordCriteria;
    /**
     * Stored as given and null until set. Nothing here adds it to a user name or checks its
     * content.
     */
    private String userNamePrefix;

    public boolean isHasLogin() {
        return hasLogin;
    }

    public void setHasLogin(boolean hasLogin) {
        this.hasLogin = hasLogin;
    }

    public boolean isHasRegisterUser() {
        return hasRegisterUser;
    }

    public void setHasRegisterUser(boolean hasRegisterUser) {
        this.hasRegisterUser = hasRegisterUser;
    }

    public boolean isHasRememberUser() {
        return hasRememberUser;
    }

    public void setHasRememberUser(boolean hasRememberUser) {
        this.hasRememberUser = hasRememberUser;
    }

    public boolean isHasResetPassword() {
        return hasResetPassword;
    }

    public void setHasResetPassword(boolean hasResetPassword) {
        this.hasResetPassword = hasResetPassword;
    }

    public boolean isHasResetPasswordEnhanced() { return hasResetPasswordEnhanced; }

    public void setHasResetPasswordEnhanced(boolean hasResetPasswordEnhanced) { this.hasResetPasswordEnhanced = hasResetPasswordEnhanced; }

    public boolean isHasChangePassword() {
        return hasChangePassword;
    }

    public void setHasChangePassword(boolean hasChangePassword) {
        this.hasChangePassword = hasChangePassword;
    }

    public PasswordCriteriaConfig getPasswordCriteria() {
        return passwordCriteria;
    }

    public void setPasswordCriteria(PasswordCriteriaConfig passwordCriteria) {
        this.passwordCriteria = passwordCriteria;
    }

    public String getUserNamePrefix() { return userNamePrefix; }

    public void setUserNamePrefix(String userNamePrefix) { this.userNamePrefix = userNamePrefix; }
}
