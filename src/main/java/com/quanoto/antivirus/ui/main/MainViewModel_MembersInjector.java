package com.quanoto.antivirus.ui.main;

import com.quanoto.antivirus.retrofit.InTimeDigitalApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MainViewModel_MembersInjector implements MembersInjector<MainViewModel> {
  private final Provider<InTimeDigitalApi> inTimeDigitalProvider;

  public MainViewModel_MembersInjector(Provider<InTimeDigitalApi> inTimeDigitalProvider) {
    this.inTimeDigitalProvider = inTimeDigitalProvider;
  }

  public static MembersInjector<MainViewModel> create(
      Provider<InTimeDigitalApi> inTimeDigitalProvider) {
    return new MainViewModel_MembersInjector(inTimeDigitalProvider);
  }

  @Override
  public void injectMembers(MainViewModel instance) {
    // The provider is asked on every call; sharing depends on the binding, not on this injector.
    MainViewModel_MembersInjector.injectInTimeDigital(instance, inTimeDigitalProvider.get());
  }

  /**
   * Assigns directly, so the field must not become private.
   */
  public static void injectInTimeDigital(MainViewModel instance,
      InTimeDigitalApi inTimeDigital) {
    instance.inTimeDigital = inTimeDigital;
  }
}
