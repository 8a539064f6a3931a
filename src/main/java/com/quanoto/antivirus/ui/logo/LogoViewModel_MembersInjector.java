package com.quanoto.antivirus.ui.logo;

import com.quanoto.antivirus.retrofit.InTimeDigitalApi;
import com.quanoto.antivirus.utils.CryptoApi;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LogoViewModel_MembersInjector implements MembersInjector<LogoViewModel> {
  private final Provider<InTimeDigitalApi> inTimeDigitalProvider;

  private final Provider<CryptoApi> cryptoApiProvider;

  public LogoViewModel_MembersInjector(Provider<InTimeDigitalApi> inTimeDigitalProvider,
      Provider<CryptoApi> cryptoApiProvider) {
    this.inTimeDigitalProvider = inTimeDigitalProvider;
    this.cryptoApiProvider = cryptoApiProvider;
  }

  public static MembersInjector<LogoViewModel> create(
      Provider<InTimeDigitalApi> inTimeDigitalProvider, Provider<CryptoApi> cryptoApiProvider) {
    return new LogoViewModel_MembersInjector(inTimeDigitalProvider, cryptoApiProvider);
  }

  @Override
  public void injectMembers(LogoViewModel instance) {
    // Providers are asked on every call, so each injection may get fresh instances unless the
    // binding shares one.
    LogoViewModel_MembersInjector.injectInTimeDigital(instance, inTimeDigitalProvider.get());
    LogoViewModel_MembersInjector.injectCryptoApi(instance, cryptoApiProvider.get());
  }

  /**
   * Static, so the field can be set without an injector; it must stay visible within this package.
   */
  public static void injectInTimeDigital(LogoViewModel instance, InTimeDigitalApi inTimeDigital) {
    instance.inTimeDigital = inTimeDigital;
  }

  public static void injectCryptoApi(LogoViewModel instance, CryptoApi cryptoApi) {
    instance.cryptoApi = cryptoApi;
  }
}
