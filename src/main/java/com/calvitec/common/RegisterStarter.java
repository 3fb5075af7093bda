/*
 * A Runnable that starts a RegisterTask for its helper; requireNonNull fails fast if the helper is
 * null.
 */
package com.calvitec.common;

import java.util.Objects;

class RegisterStarter implements Runnable {
    final RegistrationHelper registrar;

    @Override
    public void run() {
        RegistrationHelper registrar = this.registrar;
        Objects.requireNonNull(registrar);
        new RegisterTask(registrar).execute(null, null, null);
    }

    RegisterStarter(RegistrationHelper registrationHelper) {
        this.registrar = registrationHelper;
    }
}
