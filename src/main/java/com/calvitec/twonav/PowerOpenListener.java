package com.calvitec.twonav;

class PowerOpenListener implements com.dsi.ant.plugins.antplus.pccbase.f {
    final AntPlusManager manager;

    PowerOpenListener(AntPlusManager manager) {
      this.manager = manager;
    }
    
    @Override
    public void b(com.dsi.ant.plugins.antplus.pccbase.j device, com.dsi.ant.plugins.antplus.pcc.f1.e result, com.dsi.ant.plugins.antplus.pcc.f1.b_2 deviceState) {
      com.dsi.ant.plugins.antplus.pcc.w pcc = (com.dsi.ant.plugins.antplus.pcc.w)device;
      AntPlusManager.notifyServiceStatus(this.manager, com.dsi.ant.plugins.antplus.pcc.f1.c_2.BIKE_POWER, result, deviceState);
      // powerPcc is replaced whatever the result, even though listeners are attached only on
      // SUCCESS.
      this.manager.powerPcc = pcc;
      // On any other result, no listeners are attached to this device.
      if (result == com.dsi.ant.plugins.antplus.pcc.f1.e.SUCCESS) {
        // pcc and powerPcc are the same object here; the remaining registrations go through
        // the field.
        pcc.E(new PowerCallback(this.manager));
        // Each of these calls reads powerPcc again, so they rely on it still holding this device.
        // PowerDeadStateRunnable sets it to null on DEAD.
        this.manager.powerPcc.J(new TorqueEffectivenessListener(this.manager));
        this.manager.powerPcc.H(new PedalSmoothnessDataListener(this.manager));
        this.manager.powerPcc.F(new InstantaneousCadenceListener(this.manager));
        this.manager.powerPcc.G(new PedalPowerListener(this.manager));
        this.manager.powerPcc.I(new AntPowerListener(this.manager));
        this.manager.powerPcc.D(new CrankCadenceListener(this.manager));
      } 
    }
}
