/*
 * Creates policy managers and runs the given injector on each one.
 */
package app.insurance.ui;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Provides new {@link InsurPolicyManager} instances with their members injected.
 */
public final class InsurPolicyManagerProvider implements Provider<InsurPolicyManager> {
  public final MembersInjector<InsurPolicyManager> policyInjector;

  public InsurPolicyManagerProvider(MembersInjector<InsurPolicyManager> policyInjector) {
    this.policyInjector = policyInjector;
  }

  @Override
  public InsurPolicyManager get() {
    // The constructor has already injected a repository; the injection below replaces it with
    // another instance from the injector's provider.
    InsurPolicyManager mana = new InsurPolicyManager();
    policyInjector.injectMembers(mana);
    return mana;
  }
}
